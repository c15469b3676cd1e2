/*
 * Picks the step after a translate run: it saves the image when both Base64 text and bitmap exist,
 * else it shows the captured result again.
 */
package com.app.translate.camera

import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity

internal class CheckPasteAction(private val activity: PhotoTranslateActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.translatedImageBase64.isNullOrEmpty() && activity.translatedBitmap != null) {
            if (!activity.isFinished) {
                activity.saveCapturedImage()
            }
        } else {
            activity.showCapturedResult()
        }
    }
}
