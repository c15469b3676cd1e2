package com.altetor.mjsnxbsd.comiccamera

import app.core.share.util.ShareUtils
import app.core.helper.FileUtils
import com.eldenex.dialog.ScanProgressDialog
import com.umeng.umzid.R
import java.io.File

class ExportPdfAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    override fun invoke() {
        val photo = activity.getPhoto()

        // Does nothing when no photo is loaded.
        photo?.apply {
            val pdfRootPath = FileUtils.getRootDir().path +
                    "/${activity.getString(R.string.app_name)}"
            // A millisecond timestamp name gives each export its own file.
            val pdfFile = File("$pdfRootPath/${System.currentTimeMillis()}.pdf")

            // The dialog is created once and reused by later exports.
            if (activity.getProgressDialog() == null) {
                activity.setProgressDialog(ScanProgressDialog(activity))
            }

            activity.getProgressDialog()!!.showWithBackStack(activity.supportFragmentManager)

            var idx = 0
            activity.updateProgress(idx)

            for (index in paths!!.indices) {
                activity.updateProgress(++idx)
                // Every path targets the same PDF file; progress advances one per image.
                ShareUtils.addImage(paths!![index], pdfFile.absolutePath)
            }

            // Dismisses and opens the PDF only after all images are processed.
            if (idx == activity.getPhoto()!!.paths!!.size) {
                activity.getProgressDialog()?.dismiss()
                if (pdfFile.exists()) {
                    ShareUtils.openFile(activity, pdfFile)
                }
            }
        }
    }

}
