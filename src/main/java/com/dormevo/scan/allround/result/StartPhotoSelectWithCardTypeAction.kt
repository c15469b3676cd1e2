/*
 * Launches the same picker as the plain photo select action, but it also sends the current
 * cardType.
 */
package com.dormevo.scan.allround.result

import android.content.Intent

class StartPhotoSelectWithCardTypeAction(private val activity: CardCaptureActivity) : () -> Unit {
    override fun invoke() {
        // This uses the same request code 700 as the plain launch, so the result arrives through
        // the same onActivityResult path; the two launches differ only by the cardType extra.
        activity.startActivityForResult(
            Intent(activity, PhotoSelectActivity::class.java)
                .putExtra("isagin", CardCaptureActivity.isAgin(activity))
                .putExtra("cardType", CardCaptureActivity.cardType(activity))
                .putExtra("contentType", CardCaptureActivity.contentType(activity))
                .putExtra("isSelectorqNumber", CardCaptureActivity.isSelectorNumber(activity)), 700
        )
    }
}
