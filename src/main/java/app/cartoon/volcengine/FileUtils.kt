/*
 * Moves data between paths, bytes, bitmaps and saved files for the effects screens. The read and
 * decode helpers return null for a null path, a missing file or empty bytes. saveBitmap and
 * saveToAlbum both save into a public media folder under a subfolder named after the app package,
 * naming the file by the current milliseconds.
 */
package app.cartoon.volcengine

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * 特效页面的文件、位图与相册工具
 */
object FileUtils {

    fun toFile(path: String?): File {
        // A null path becomes File(""), not null, so callers always receive a File.
        return File(path ?: "")
    }

    fun readBytes(path: String?): ByteArray? {
        if (path == null) {
            return null
        }
        val file = File(path)
        // isFile is false for a directory or a missing path, and both give null.
        return if (file.isFile) file.readBytes() else null
    }

    fun decodeBitmap(bytes: ByteArray?): Bitmap? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 写入公共图片目录，返回文件路径
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) {
            return null
        }
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.packageName)
        // A folder that cannot be created gives null; an error while writing the JPEG at quality
        // 100 is not caught and reaches the caller.
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }

    /**
     * 把接口返回的视频写入临时文件
     */
    fun fromPath(bytes: ByteArray?): File? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        // The file is made in the default temporary directory and is never deleted here; the
        // caller owns it.
        val file = File.createTempFile("compose_", ".mp4")
        file.writeBytes(bytes)
        return file
    }

    /**
     * 把视频复制到公共影片目录并登记到媒体库
     */
    fun saveToAlbum(context: Context, path: String): Boolean {
        val source = File(path)
        if (!source.isFile) {
            return false
        }
        return try {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), context.packageName)
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the folder is still missing, copyTo throws
                // and the catch below returns false.
                dir.mkdirs()
            }
            val target = File(dir, "${System.currentTimeMillis()}.mp4")
            source.copyTo(target, true)
            // scanFile only starts the media scan, so true is returned before the video is
            // indexed.
            MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), arrayOf("video/mp4"), null)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
