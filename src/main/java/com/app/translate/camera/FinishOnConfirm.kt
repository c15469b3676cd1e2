package com.app.translate.camera

import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity
import app.dialog.ConfirmDialog2

/**
 * Closes the translate screen once the dialog is confirmed.
 */
internal class FinishOnConfirm(private val activity: PhotoTranslateActivity) : ConfirmDialog2.ConfirmListener {
    override fun onConfirm() {
        activity.finish()
    }
}
