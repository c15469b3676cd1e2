/*
 * Opens the watermark input dialog. The dialog is created on first use and cached on the activity,
 * so later calls reuse the same instance. Each call attaches a fresh confirm listener before
 * showing it.
 */
package com.beldarex.ui.image

import app.ui.dialog.InputDialog
import com.dormevo.scan.allround.result.ImageEditActivity

class AddWatermarkAction(val imageEditActivity: ImageEditActivity) : () -> Unit {

    override fun invoke() {
        showWatermarkDialog()
    }

    fun showWatermarkDialog() {
        if (imageEditActivity.watermarkDialog == null) {
            imageEditActivity.watermarkDialog = InputDialog(
                imageEditActivity,
                "添加水印", "请输入30字以下水印内容"
            )
        }
        imageEditActivity.watermarkDialog!!.setOnConfirmListener(
            WatermarkConfirmListener(
                imageEditActivity
            )
        )
        imageEditActivity.watermarkDialog!!.show()
    }

}
