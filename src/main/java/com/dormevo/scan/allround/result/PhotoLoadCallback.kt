/*
 * Handles the result of compressing one page of a photo. The compressed file is decoded, turned
 * upright from its EXIF rotation and saved for its position. For two-sided card types in photo
 * mode 1, it also shows the page in a preview and adds a copied photo group built from the edited
 * list. A counter, shared by reference with the callbacks of the other pages, is raised for each
 * finished or failed page. Screen updates are posted to the UI thread, where the last position
 * closes the loading dialog.
 */
package com.dormevo.scan.allround.result

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.R
import app.core.helper.ToastUtils
import app.permission.util.readExifRotation
import app.permission.util.rotateBitmap
import java.io.File
import kotlin.jvm.internal.Ref
import top.zibin.luban.OnCompressListener

/**
 * The index reference is shared with the other pages' callbacks and counts handled pages; null
 * counts as 0.
 */
class PhotoLoadCallback(
    private val activity: ImageEditActivity,
    private val path: String?,
    private val position: Int,
    private val photo: Photo,
    private val index: Ref.ObjectRef<Int?>
) : OnCompressListener {

    override fun onStart() {

    }

    override fun onSuccess(file: File) {
        val bitmapOptions = BitmapFactory.Options()
        // Rotation is read from the compressed file; 0 leaves the decoded bitmap as it is.
        val degree: Int = readExifRotation(
            file.absolutePath
        )
        var bitmap = BitmapFactory.decodeFile(
            file.absolutePath,
            bitmapOptions
        )
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree)
        }
        // If the file cannot be decoded nothing happens for this page, not even the count, so no
        // screen update is posted for it.
        if (bitmap != null) {
            savePhoto(
                activity,
                bitmap,
                path ?: "",
                position
            )
            // Two-sided documents: show each side and rebuild the ID photo group
            if (getPhotoMode(activity) == 1 && (getCardType(
                    activity
                ).contains("身份证") || getCardType(
                    activity
                ).contains(
                    "户口本(双拼)"
                ) || getCardType(
                    activity
                ).contains(
                    "卡证(双拼)"
                ))
            ) {
                // Position 0 is drawn into iv_one and any later position into iv_two, each from
                // the edited list at the same position.
                if (position == 0) {
                    Glide.with(activity)
                        .load(getEditPhoto(activity)!!.paths!![position])
                        .into(activity.findViewById<ImageView>(R.id.iv_one))
                } else {
                    Glide.with(activity).load(
                        getEditPhoto(activity)!!.paths!![
                            position
                        ]
                    )
                        .into(activity.findViewById<ImageView>(R.id.iv_two))
                }
                // Copies the edited paths so the added group keeps its own list.
                val list = ArrayList<String>()
                list.addAll(getEditPhoto(activity)!!.paths!!)
                addPhotoGroup(
                    activity, Photo(
                        list, getEditPhoto(activity)!!.type,
                        getEditPhoto(activity)!!.name,
                        getCardType(activity) ?: "",
                        0, getEditPhoto(activity)!!.createTime
                    )
                )
                // Only the last position swaps the adapter to the ID photos.
                if (position == photo.paths!!.size - 1
                ) {
                    activity.runOnUiThread {
                        refreshAdapter(activity)
                    }
                }
            }
            // Raised before posting, so the update on the UI thread already counts this page: the
            // third page to finish moves it from 2 to 3.
            index.element = (index.element ?: 0) + 1
            activity.runOnUiThread {
                showLoadedPhoto(
                    activity,
                    index,
                    position, photo
                )
            }
        }
    }

    companion object {
        fun refreshAdapter(activity: ImageEditActivity) {
            // Swaps the adapter's data to the ID photo paths; getIdPhotos must not be null here.
            getAdapterOf(activity).setNewData(
                getIdPhotos(
                    activity
                )!!.paths
            )
        }

        /**
         * Posted after refreshAdapter, so on the last position the adapter ends up showing the
         * edited photos.
         */
        fun showLoadedPhoto(
            activity: ImageEditActivity,
            index: Ref.ObjectRef<Int?>,position: Int, photo: Photo) {
            updateIndex(
                activity, index.element ?: 0
            )
            // The dialog closes when the last position is handled, e.g. position 1 of 2 pages,
            // whatever the count has reached by then.
            if (position == photo.paths!!.size - 1
            ) {
                getLoadingDialog(
                    activity
                )?.dismiss()
                getAdapterOf(activity).setNewData(
                    getEditPhoto(
                        activity
                    )!!.paths
                )
            }
        }
    }

    override fun onError(e: Throwable) {
        // A page that fails is reported and still counted, so the progress moves on and the last
        // position closes the loading dialog.
        index.element = (index.element ?: 0) + 1
        activity.runOnUiThread {
            // The message shows the 1-based page, so position 2 reports page 3.
            ToastUtils.showShort("第${position + 1}张图片处理失败")
            showLoadedPhoto(activity, index, position, photo)
        }
    }

}
