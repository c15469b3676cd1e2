/*
 * Runs when the edit screen completes, as a no-argument function over the ImageEditActivity it
 * holds. For content types 0, 1 and 4 it puts the photos into a result Intent, sets the result
 * code and finishes the activity. For type 2 it shows a ScanProgressDialog and hands page-by-page
 * recognition to OcrAuth.setup with an OcrCallback. All the state it reads or writes lives on the
 * activity.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import app.core.share.util.OcrAuth
import com.eldenex.dialog.ScanProgressDialog
import kotlin.jvm.internal.Ref

/**
 * 按当前内容类型返回图片结果，或开始逐页识别。
 */
internal class CompleteAction(private val activity: ImageEditActivity) : () -> Unit {

    /**
     * Content types other than 0, 1, 2 and 4 do nothing.
     */
    override fun invoke() {
        when (activity.contentType) {
            // Types 0, 1 and 4 all return the photos and close the screen. Edited photos win over
            // the originals when present.
            0 -> {
                val intent = Intent()
                if (activity.editedPhotos != null) {
                    intent.putExtra("photos", activity.editedPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                // Result code 1009 marks an edit of existing photos and 999 a new result.
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                // finish comes after setResult, so the caller receives the photos along with the
                // code.
                activity.finish()
            }

            // Same steps as type 0.
            1 -> {
                var intent = Intent()
                if (activity.editedPhotos != null) {
                    intent.putExtra("photos", activity.editedPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }

            2 -> {
                // The dialog is created once and reused on later calls.
                if (activity.progressDialog == null) {
                    activity.progressDialog =
                        ScanProgressDialog(activity)
                }
                activity.progressDialog!!.showWithBackStack(activity.supportFragmentManager)
                // 按页OCR
                val index = Ref.IntRef()
                // A fresh IntRef starts at 0, so ocrIndex is reset to the first page, and
                // OcrCallback receives the holder itself rather than its value.
                activity.ocrIndex = index.element
                OcrAuth.setup(activity, OcrCallback(activity, index))
            }

            // Same steps as type 0.
            4 -> {
                val intent = Intent()
                if (activity.editedPhotos != null) {
                    intent.putExtra("photos", activity.editedPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
        }
    }
}
