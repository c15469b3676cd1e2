/*
 * Opens an export dialog for the activity's current photo set, named after that set, and only when
 * such a set exists. When the dialog reports a non-empty path, it shows a short toast and passes
 * the exported file to the share helper.
 */
package com.dormevo.scan.allround.result

import android.widget.Toast
import app.core.share.util.ShareUtil
import app.ui.dialog.ExportDialog
import java.io.File

class PhotoExportAction(private val activity: ImageEditActivity) : () -> Unit {

    override fun invoke() {
        if (activity.getPhotos() != null) {
            val exportDialog =
                ExportDialog(activity, System.currentTimeMillis(), activity.getPhotos()!!.name)
            exportDialog.setOnExportListener(object : ExportDialog.OnExportListener {
                override fun onExport(path: String) {
                    // An empty path ends the callback with no toast and no share.
                    if (path.length == 0) {
                        return
                    }
                    Toast.makeText(activity.getApplication(), "导出成功!", Toast.LENGTH_SHORT)
                        .show()
                    ShareUtil.shareFile(
                        activity,
                        File(path)
                    )
                }
            })
            exportDialog.show()
        }
    }
}
