/*
 * Runs as a no-argument action that shows the save-options dialog, titled with the current photo's
 * title, and reacts to the option the user picks: saving with type 1 or 2, sharing the photo's
 * files, or renaming. The dialog is stored in the activity's saveDialog field. Each choice runs
 * through BannerHelper.runAction with the activity.
 */
package com.altetor.mjsnxbsd.comiccamera

import app.core.share.util.ShareUtil
import app.permission.util.BannerHelper
import com.eldenex.dialog.SaveOptionDialog
import java.io.File

class PickerDialogTask(private val activity: PhotoEditActivity) : () -> Unit {


    override fun invoke() {
        activity.saveDialog = SaveOptionDialog(activity, activity.photo!!.title)
        activity.saveDialog!!.showWithBackStack(activity.supportFragmentManager)
        // Any position other than 0 to 3 matches no branch and does nothing.
        activity.saveDialog!!.actionListener = (object : SaveOptionDialog.OnActionListener {
            override fun onAction(position: Int, content: String) {
                BannerHelper.runAction(activity) {
                    // Positions 0 and 1 map to types 1 and 2
                    when (position) {
                        0 -> {
                            activity.requestSave(1)
                        }

                        1 -> {
                            activity.requestSave(2)
                        }

                        2 -> {
                            // A single path is shared as one file; otherwise every path is wrapped
                            // in a File, in order, and shared as an image list.
                            if (activity.photo!!.paths!!.size == 1) {
                                ShareUtil.shareFile(
                                    activity, File(
                                        activity.photo!!.paths!![0]
                                    )
                                )
                            } else {
                                val list = ArrayList<File>()
                                for (i in activity.photo!!.paths!!.indices) {
                                    list.add(File(activity.photo!!.paths!![i]))
                                }
                                ShareUtil.shareImageFiles(
                                    activity, list
                                )
                            }
                        }

                        3 -> {
                            // For position 3, the dialog's content string is passed as the new
                            // name.
                            activity.updateName(content)
                        }
                    }
                }

            }
        })
    }
}
