/*
 * Shares the activity's current photo files, doing nothing when photo is null. A single path goes
 * through shareFile, and any other count is wrapped as Files and sent together through
 * shareImageFiles.
 */
package com.altetor.mjsnxbsd.comiccamera

import app.core.share.util.ShareUtil
import java.io.File

class ShareAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    override fun invoke() {
        val photo = activity.photo

        photo?.apply {
            // An empty list also takes the multi-file branch, since its size is not 1.
            if (paths!!.size == 1) {
                ShareUtil.shareFile(activity, File(paths!![0]))
            } else {
                val shareFiles: MutableList<File> = ArrayList()

                for (index in paths!!.indices) {
                    shareFiles.add(File(paths!![index]))
                }

                ShareUtil.shareImageFiles(activity, shareFiles)
            }
        }
    }

}
