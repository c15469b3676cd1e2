/*
 * Handles the confirm button of a dialog. Mode 4 closes the capture screen. Every other mode first
 * resets the capture, then either shows a toast or carries out a mode 0 or mode 3 switch. Any mode
 * other than 0, 3 or 4 that reaches the `when` ends after the reset.
 */
package com.dormevo.scan.allround.result

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.zj.magnifier.moremultiple.R

class CardCaptureConfirmListener(
    private val mode: Int,
    private val activity: CardCaptureActivity,
    private val index: Int
) : app.ui.dialog.ConfirmDialog.OnConfirmListener {
    override fun onClick() {
        if (mode == 4) {
            activity.finish()
        } else {
            CardCaptureActivity.resetCapture(activity)
            // Modes 1, 2 and 3 with a contentType other than 1 stop at a toast: mode 1 shows the
            // single-take text, and modes 2 and 3 show the multi-take text.
            if (mode != 0 && CardCaptureActivity.contentType(
                    activity
                ) != 1
            ) {
                app.core.helper.ToastUtils.showShort(if (mode == 1) "启用单张拍摄" else "启用多张拍摄")
            } else {
                // Reached for mode 0, or for contentType 1. Mode 0 switches the screen to type
                // index, mode 3 switches to multi-take, and other modes do nothing more.
                when (mode) {
                    0 -> {
                        CardCaptureActivity.setContentType(activity, index)
                        // This second reset runs after the new content type is stored, unlike the
                        // reset above it.
                        CardCaptureActivity.resetCapture(activity)
                        CardCaptureActivity.refreshContentTypeView(activity, index)
                    }
                    3 -> {
                        activity.findViewById<RadioButton>(R.id.rb_take_more).setSelected(true)
                        activity.findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.GONE)
                    }
                }
            }
        }
    }
}
