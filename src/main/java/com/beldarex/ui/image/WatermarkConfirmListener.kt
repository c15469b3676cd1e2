/*
 * Receives the text confirmed in the watermark dialog and passes bindClick the activity and a
 * ConfirmContentAction for that text.
 */
package com.beldarex.ui.image

import app.ui.dialog.InputDialog
import app.permission.util.BannerHelper.bindClick
import com.dormevo.scan.allround.result.ImageEditActivity

class WatermarkConfirmListener(val imageEditActivity: ImageEditActivity) : InputDialog.OnConfirmListener {

    override fun onConfirm(content: String?) {
        bindClick(imageEditActivity, ConfirmContentAction(content, imageEditActivity))
    }

}
