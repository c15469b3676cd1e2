/*
 * Holds a flash mode number as a cancel listener whose click does nothing.
 */
package com.dormevo.scan.allround.result

import app.ui.dialog.ConfirmDialog

class FlashOption(val mode: Int) : ConfirmDialog.OnCancelListener {
    override fun onClick() {}
}
