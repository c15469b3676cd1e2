/*
 * Opens PhotoSelectActivity for a result. It passes the capture screen's isagin, isSelectorqNumber
 * and contentType values as extras.
 */
package com.dormevo.scan.allround.result

import android.content.Intent

class StartPhotoSelectAction(private val activity: CardCaptureActivity) :
    () -> Unit {
    override fun invoke() {
        // The picked result returns to the activity's onActivityResult under request code 700.
        activity.startActivityForResult(
            Intent(activity, PhotoSelectActivity::class.java)
                .putExtra("isagin", CardCaptureActivity.isAgin(activity))
                .putExtra("isSelectorqNumber", CardCaptureActivity.isSelectorNumber(activity))
                .putExtra("contentType", CardCaptureActivity.contentType(activity)), 700
        )
    }
}
