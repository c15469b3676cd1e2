/*
 * Applies the watermark text that the user confirmed. Null or empty text clears the watermark copy
 * and redisplays the original pages, splitting the two-sided card types into two preview images.
 * Non-empty text copies the current pages into a new watermark Photo. When extra pages exist, it
 * shows a progress dialog and hands them to LoadPhotosAction on a background thread. All state is
 * read from and written back to the shared activity.
 */
package com.beldarex.ui.image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lantetor.nausjiz.Photo
import com.eldenex.dialog.ScanProgressDialog
import com.dormevo.scan.allround.result.ImageEditActivity
import com.zj.magnifier.moremultiple.R
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class ConfirmContentAction(val content: String?, val imageEditActivity: ImageEditActivity) :
    () -> Unit {

    override fun invoke() {
        confirmContent()
    }

    fun confirmContent() {
        if (content.isNullOrEmpty()) {
            imageEditActivity.watermarkPhotos = null
            // Only mode 1 with one of these three labels takes this branch. cardType must be
            // non-null here, or the !! throws.
            if (imageEditActivity.contentType == 1 && (imageEditActivity.cardType!!.contains("身份证") || imageEditActivity.cardType!!.contains(
                    "户口本(双拼)"
                ) || imageEditActivity.cardType!!.contains("卡证(双拼)"))
            ) {
                // The paths are copied into a new list, so idPhotos does not hold the same list
                // object as photos.
                val temp = arrayListOf<String>()
                temp.addAll(imageEditActivity.photos!!.paths!!)
                imageEditActivity.idPhotos = Photo(
                    temp,
                    imageEditActivity.photos!!.type,
                    imageEditActivity.photos!!.title,
                    if (imageEditActivity.cardType == null) "" else imageEditActivity.cardType!!,
                    0, imageEditActivity.photos!!.createTime
                )
                // The first path loads into iv_one and every later path into iv_two, so with three
                // paths iv_two ends up showing the third.
                imageEditActivity.idPhotos!!.paths!!.forEachIndexed { index, _ ->
                    if (index == 0) {
                        Glide.with(imageEditActivity).load(imageEditActivity.idPhotos!!.paths!![index])
                            .into(
                                imageEditActivity.findViewById<ImageView>(R.id.iv_one)
                            )
                    } else {
                        Glide.with(imageEditActivity).load(imageEditActivity.idPhotos!!.paths!![index])
                            .into(
                                imageEditActivity.findViewById<ImageView>(R.id.iv_two)
                            )
                    }
                }
                imageEditActivity.adapterOf.setNewData(imageEditActivity.idPhotos!!.paths)
            } else {
                imageEditActivity.adapterOf.setNewData(imageEditActivity.photos!!.paths)
            }
        } else {
            // This is the same path copy as above, stored as watermarkPhotos; type, title and
            // createTime come from photos, and a null cardType becomes an empty string.
            val temp = arrayListOf<String>()
            temp.addAll(imageEditActivity.photos!!.paths!!)
            imageEditActivity.watermarkPhotos = Photo(
                temp, imageEditActivity.photos!!.type, imageEditActivity.photos!!.title,
                if (imageEditActivity.cardType == null) "" else imageEditActivity.cardType!!,
                0, imageEditActivity.photos!!.createTime
            )
            val extraPhotos = imageEditActivity.extraPhotos
            if (extraPhotos != null) {
                // The holder starts with a null element, so loadingIndex is set to null here, and
                // the same holder is passed on to every compression callback.
                val state = Ref.ObjectRef<Int?>()
                if (imageEditActivity.progressDialog == null) {
                    imageEditActivity.progressDialog = ScanProgressDialog(imageEditActivity)
                }
                imageEditActivity.progressDialog!!.showWithBackStack(imageEditActivity.supportFragmentManager)
                imageEditActivity.loadingIndex = state.element
                thread(
                    block = LoadPhotosAction(
                        photo = extraPhotos,
                        imageEditActivity = imageEditActivity,
                        content = content,
                        state = state
                    )
                )
            }
        }
    }

}
