/*
 * Opens ImageEditActivity for a result under request code 1008, passing photo, contentType,
 * cardType and isEdit set to true as extras, so the result comes back to the activity's
 * onActivityResult with that code.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import com.dormevo.scan.allround.result.ImageEditActivity

//启动图片编辑页
class LaunchEditor(private val activity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivityForResult(
            Intent(activity, ImageEditActivity::class.java).putExtra(
                "photos",
                activity.photo
            ).putExtra(
                "contentType",
                activity.contentType
            ).putExtra("cardType", activity.cardType)
                .putExtra("isEdit", true), 1008
        )
    }
}
