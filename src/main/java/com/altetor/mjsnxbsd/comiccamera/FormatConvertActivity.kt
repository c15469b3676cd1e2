/*
 * Shows the first image of a Photo passed in the intent. Once a target format is picked in
 * FormatDialog, it converts that image on the calling thread: it decodes the file and writes it,
 * through Bitmap.compress or as a hand-built BMP, into a folder named after the app under
 * FileUtils.getRootDir. The Photo then carries only the new file's path and is handed to
 * DocumentPhotoActivity before this screen finishes.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.core.helper.FileUtils
import app.core.helper.ToastUtils
import app.ui.dialog.FormatDialog
import com.altetor.mjsnxbsd.base.BaseActivity
import com.bumptech.glide.Glide
import com.eldenex.dialog.ScanProgressDialog
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.R
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 格式转换：选择目标格式，转换后交给文档页保存记录
 */
class FormatConvertActivity : BaseActivity() {
    /**
     * Must hold at least one path; it is dereferenced with !! both when shown and when converted.
     */
    private var photo: Photo? = null
    private var format: String? = null
    private var name: String? = null

    override fun getLayoutId(): Int = R.layout.activity_format_convert

    override fun initCore(savedInstanceState: Bundle?) {
        photo = intent.getParcelableExtra("photos")
        format = intent.getStringExtra("format")
        name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_title).text = "格式转换"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_name).text = name
        Glide.with(this).load(photo!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_photo))
        findViewById<TextView>(R.id.tv_convert).setOnClickListener {
            val dialog = FormatDialog(this, format?.lowercase())
            dialog.setOnFormatSelectListener(object : FormatDialog.OnFormatSelectListener {
                override fun onFormatSelected(format: String) {
                    convert(format.lowercase())
                }
            })
            dialog.show()
        }
    }

    private fun convert(target: String) {
        // "auto" keeps the original format, or png when none was passed: format "JPG" gives ext
        // "jpg" and JPEG output.
        val ext = if (target == "auto") (format ?: "png").lowercase() else target
        // bmp maps to null, which selects the manual encoder below. Any other extension, such as
        // gif, shows a toast and returns before the progress dialog or any file appears.
        val compress = when (ext) {
            "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            "bmp" -> null
            else -> {
                ToastUtils.showLong("暂不支持转换为$ext")
                return
            }
        }
        val progress = ScanProgressDialog(this, 3)
        progress.showWithBackStack(supportFragmentManager)
        val bitmap = BitmapFactory.decodeFile(photo!!.paths!![0])
        val dir = File(FileUtils.getRootDir(), getString(R.string.app_name))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // "scan.jpeg" with ext png becomes "scan.png". A name without a dot is kept whole, and no
        // name falls back to the current time in milliseconds.
        val base = name?.substringBeforeLast(".") ?: System.currentTimeMillis().toString()
        val out = File(dir, "$base.$ext")
        FileOutputStream(out).use {
            // Quality 100, which PNG, being lossless, ignores. An existing file with the same name
            // is truncated and overwritten.
            if (compress != null) bitmap.compress(compress, 100, it) else it.write(toBmp(bitmap))
        }
        progress.dismiss()
        // 转换结果按记录类型 5 交给文档页保存
        photo!!.paths = mutableListOf(out.absolutePath)
        startActivity(Intent(this, DocumentPhotoActivity::class.java)
            .putExtra("photos", photo)
            .putExtra("contentType", 5))
        finish()
    }

    // 24 位无压缩 BMP
    private fun toBmp(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        // Each BMP row is padded to a multiple of 4 bytes: width 5 needs 15 bytes, rounded up to
        // 18.
        val row = (w * 3 + 3) / 4 * 4
        val buf = ByteBuffer.allocate(54 + row * h).order(ByteOrder.LITTLE_ENDIAN)
        // The 14-byte file header holds the signature, the file size, a reserved zero, and offset
        // 54 to the pixels; the 40-byte info header follows.
        buf.put('B'.code.toByte()).put('M'.code.toByte()).putInt(54 + row * h).putInt(0).putInt(54)
        // A positive height means rows are stored bottom-up. Then come 1 plane, 24 bits per pixel,
        // no compression, the pixel data size, the resolution in pixels per metre, and zero
        // palette counts.
        buf.putInt(40).putInt(w).putInt(h).putShort(1).putShort(24).putInt(0).putInt(row * h)
            .putInt(2835).putInt(2835).putInt(0).putInt(0)
        val pixels = IntArray(w)
        for (y in h - 1 downTo 0) {
            bitmap.getPixels(pixels, 0, w, 0, y, w, 1)
            for (p in pixels) {
                // Each ARGB pixel is written as blue, green, red, and its alpha is dropped.
                buf.put((p and 0xff).toByte()).put((p shr 8 and 0xff).toByte()).put((p shr 16 and 0xff).toByte())
            }
            repeat(row - w * 3) { buf.put(0) }
        }
        return buf.array()
    }
}
