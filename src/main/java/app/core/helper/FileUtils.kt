/*
 * Puts new file names in the app-specific pictures folder, using the method, the top-level
 * function or the Context extension. getPath turns a Uri into a file path, and formatFileSize
 * writes a byte count in 1024-based units with two decimals.
 */
package app.core.helper

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.util.Locale

/**
 * Files of the app: new files in its storage directory, the public picture folders, reading
 * bytes, resolving a picture Uri to a path, and size text.
 */
object FileUtils {

    /** A new file with the given name in the app's pictures directory. */
    @JvmStatic
    fun createFile(context: Context, name: String): File {
        // getExternalFilesDir gives null when shared storage is unavailable, and then the internal
        // files directory is used instead.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        if (!dir.exists()) dir.mkdirs()
        // Only the path is built; the file itself is not created.
        return File(dir, name)
    }

    fun createImageFile(context: Context, name: String) = createFile(context, name)

    @JvmStatic
    fun readFileBytes(path: String?): ByteArray = File(path!!).readBytes()

    @JvmStatic
    fun getRootDir(): File = Environment.getExternalStorageDirectory()

    @JvmStatic
    fun getPublicDir(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    @JvmStatic
    fun photoRoot(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    /** The file path of a picture Uri (a file Uri, or a media content Uri). */
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if ("file" == uri.scheme) return uri.path
        // Asks the content resolver for the DATA column; a null cursor or an empty result falls
        // through to the Uri's own path below.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
        }
        return uri.path
    }

    @JvmStatic
    fun formatFileSize(size: Long): String = when {
        // The unit is picked by the first bound the size is below, e.g. 1536 gives "1.50KB" and
        // 5000000 gives "4.77MB", with the default locale's decimal separator.
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.getDefault(), "%.2fKB", size / 1024.0)
        size < 1024L * 1024 * 1024 -> String.format(Locale.getDefault(), "%.2fMB", size / 1024.0 / 1024)
        else -> String.format(Locale.getDefault(), "%.2fGB", size / 1024.0 / 1024 / 1024)
    }

    fun formatSize(size: Long) = formatFileSize(size)

    fun getFileSize(file: File) = formatFileSize(file.length())
}

fun createImageFile(context: Context, name: String) = FileUtils.createFile(context, name)

fun Context.createFile(name: String) = FileUtils.createFile(this, name)
