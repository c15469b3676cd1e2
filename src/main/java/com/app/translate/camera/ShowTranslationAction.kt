/*
 * Shows a successful translation: it swaps the close button and scanner overlay for the retake and
 * save buttons, decodes the Base64 image into the activity's bitmap and displays it.
 */
package com.app.translate.camera

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.helper.ToastUtils
import com.altetor.mjsnxbsd.camera.QrScanOverlayView
import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity
import com.zj.magnifier.moremultiple.R

internal class ShowTranslationAction(private val activity: PhotoTranslateActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
        activity.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        activity.findViewById<QrScanOverlayView>(R.id.scanner_view).visibility = View.GONE
        ToastUtils.showLong("翻译成功")
        val bytes = Base64.decode(activity.translatedImageBase64, Base64.DEFAULT)
        // Storing the bitmap on the activity lets CheckPasteAction take its save path on a later
        // run.
        activity.translatedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        activity.findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(activity.translatedBitmap)
        activity.startHintTimer(1)
    }
}
