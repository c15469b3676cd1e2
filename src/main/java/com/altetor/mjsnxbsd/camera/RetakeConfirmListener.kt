package com.altetor.mjsnxbsd.camera

import app.dialog.ConfirmDialog2

/**
 * 确认重拍：关闭翻译结果，回到拍照页
 */
class RetakeConfirmListener(private val activity: PhotoTranslateActivity) : ConfirmDialog2.ConfirmListener {
    override fun onConfirm() {
        activity.finish()
    }
}
