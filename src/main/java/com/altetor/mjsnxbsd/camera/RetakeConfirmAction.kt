/*
 * On each invoke, shows a retake-and-replace confirmation dialog that is created once and cached
 * on the activity.
 */
package com.altetor.mjsnxbsd.camera

import app.dialog.ConfirmDialog2
import com.app.translate.camera.FinishOnConfirm

/**
 * 重拍确认动作
 */
class RetakeConfirmAction(private val activity: PhotoTranslateActivity) : () -> Unit {

    override fun invoke() {
        if (activity.confirmDialog == null) {
            activity.confirmDialog = ConfirmDialog2(
                activity,
                "重拍替换",
                "重拍替换将删除当前图片，确定重拍吗？",
                false
            )
        }

        activity.confirmDialog!!.apply {
            // The listener is attached on every call and the title and content are reset after
            // show, so a reused dialog still shows this text.
            setOnClickListen(FinishOnConfirm(activity))
            show()
            setTitle("重拍替换")
            setContent("重拍替换将删除当前图片，确定重拍吗？")
        }
    }
}
