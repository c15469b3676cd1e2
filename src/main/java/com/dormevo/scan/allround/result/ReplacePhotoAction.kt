/*
 * Shows the activity's shared confirm dialog before a retake and creates it on first use. The
 * listener, title and content are set on every call, overwriting whatever other uses left.
 */
package com.dormevo.scan.allround.result

import app.ui.dialog.ConfirmDialog

class ReplacePhotoAction(private val activity: ImageEditActivity) : () -> Unit {
    override fun invoke() {
        if (activity.getExitDialog() == null)
            activity.setExitDialog(ConfirmDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？"))
        activity.getExitDialog()!!.setOnConfirmListener(ReplaceClickListener(activity))
        activity.getExitDialog()!!.show()
        activity.getExitDialog()!!.setTitleText("重拍替换")
        activity.getExitDialog()!!.setContent("重拍替换将删除当前图片，确定重拍吗？")
    }
}
