/*
 * Builds a PDF from the activity's current photo paths by adding each image path, in order, to one
 * file named by the current time in milliseconds inside a folder named after the app. It shows the
 * activity's progress dialog while working, then dismisses it and opens the file.
 */
package com.altetor.mjsnxbsd.comiccamera

import app.core.share.util.ShareUtil
import app.core.helper.FileUtils
import com.eldenex.dialog.ScanProgressDialog
import com.zj.magnifier.moremultiple.R
import java.io.File

class ExportPdfAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    override fun invoke() {
        val photo = activity.photo

        // Does nothing when the activity has no photo; a null paths list throws.
        photo?.apply {
            val pdfRootPath = FileUtils.getRootDir().path +
                    "/${activity.getString(R.string.app_name)}"
            val pdfFile = File("$pdfRootPath/${System.currentTimeMillis()}.pdf")

            // Created once and kept on the activity, so later exports reuse the same dialog.
            if (activity.progressDialog == null) {
                activity.progressDialog = ScanProgressDialog(activity)
            }

            activity.progressDialog!!.showWithBackStack(activity.supportFragmentManager)

            var idx = 0
            // Progress runs from 0 up to the path count, so three paths report 0, 1, 2 and 3.
            activity.updateProgress(idx)

            for (index in paths!!.indices) {
                activity.updateProgress(++idx)
                ShareUtil.addImage(paths!![index], pdfFile.absolutePath)
            }

            if (idx == activity.photo!!.paths!!.size) {
                activity.progressDialog?.dismiss()
                // The file is opened only if it exists after every image was added.
                if (pdfFile.exists()) {
                    ShareUtil.openFile(activity, pdfFile)
                }
            }
        }
    }

}
