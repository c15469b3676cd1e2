/*
 * Shows the retake confirmation, creating one dialog on the activity the first time and reusing it
 * afterwards.
 */
package com.dormevo.scan.allround.result

import app.ui.dialog.ConfirmDialog

/**
 * 重拍替换确认弹框动作。首次调用时创建弹窗，设置确认回调后显示并设置文本。
 */
internal class RetakeDialogAction(private val activity: ImageEditActivity) : () -> Unit {

    override fun invoke() {
        if (activity.retakeDialog == null) {
            activity.retakeDialog = ConfirmDialog(
                activity,
                "重拍替换", "重拍替换将删除当前图片，确定重拍吗？", true, "重拍替换"
            )
        }
        // A new confirm listener is set on every call, including when the dialog is reused.
        activity.retakeDialog!!.setOnConfirmListener(RetakeConfirmListener(activity))
        activity.retakeDialog!!.show()
        // The content is set after show(), on every call.
        activity.retakeDialog!!.apply {
            setContent("重拍替换将删除当前图片，确定重拍吗？")
        }
    }
}
