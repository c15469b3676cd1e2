/*
 * Closes the photo translate activity once the confirm dialog reports that the user confirmed.
 */
package com.app.translate.camera

import app.dialog.ConfirmDialog2
import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity

internal class FinishOnConfirm(private val activity: PhotoTranslateActivity) : ConfirmDialog2.ConfirmListener {
    override fun onConfirm() {
        activity.finish()
    }
}
