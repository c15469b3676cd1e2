/*
 * Runs as a no-argument action for the photo editor: when the current photo has fewer than 20
 * paths it opens the capture screen with request code 600, otherwise it shows a toast.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import app.core.helper.ToastUtils
import com.dormevo.scan.allround.result.CardCaptureActivity

class AddPhotoTask (private val activity: PhotoEditActivity) : () -> Unit {

    override fun invoke() {
        // At most 20 photos can be added
        if (activity.photo!!.paths!!.size < 20) {
            // The extra isSelectorqNumber is the number of photos still allowed, for example 14
            // existing paths give 6.
            val intent = Intent(activity, CardCaptureActivity::class.java)
                .putExtra("contentType", activity.contentType)
                .putExtra("isagin", 2)
                .putExtra(
                    "isSelectorqNumber", 20 - activity.photo!!.paths!!.size
                )
                .putExtra("cardType", activity.cardType)
            // The activity must handle result code 600 to receive the new pictures.
            activity.startActivityForResult(
                intent,
                600
            )
        } else {
            ToastUtils
                .show("当前已有20张图片，不可继续添加")
        }
    }
}
