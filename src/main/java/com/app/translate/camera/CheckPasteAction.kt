package com.app.translate.camera

internal class CheckPasteAction(private val activity: PhotoTranslateActivity) : () -> Unit {
    override fun invoke() {
        // Saving needs both the Base64 result and its decoded bitmap; otherwise capture resumes.
        if (!activity.pasteImg.isNullOrEmpty() && activity.translatedBitmap != null) {
            if (!activity.isFinished) {
                activity.callSaveCapturedImage()
            }
        } else {
            activity.showCaptureState()
        }
    }
}
