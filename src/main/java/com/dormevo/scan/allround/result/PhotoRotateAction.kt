/*
 * Rotates the photo on the current pager page and writes the result to a new PNG file. The new
 * file's path replaces that page's entry in the photo set, and only that pager item is refreshed.
 */
package com.dormevo.scan.allround.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import app.core.helper.FileUtils as FileUtil
import app.permission.util.BannerHelper
import com.zj.magnifier.moremultiple.R

class PhotoRotateAction(private val activity: ImageEditActivity) : () -> Unit {

    override fun invoke() {
        // Returns early when there is no photo set or its path list is empty.
        if (activity.getPhotos() == null || activity.getPhotos()!!.paths!!.size <= 0) {
            return
        }

        val options = BitmapFactory.Options()
        var bitmap = BitmapFactory.decodeFile(
            activity.getPhotos()!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
            options
        )
        // Apply the EXIF orientation first so the rotation starts from the upright image
        val rotation = BannerHelper.getExifDegree(
            activity.getPhotos()!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]
        )
        // A zero EXIF angle leaves the decoded bitmap as is.
        if (rotation != 0) {
            bitmap = BannerHelper.rotateBitmap(bitmap, rotation)
        }

        var modifyBitmap: Bitmap? = null
        if (bitmap != null) {
            // Each call applies the same fixed -90 step, and only when decoding and EXIF handling
            // produced a bitmap.
            modifyBitmap = BannerHelper.rotate(-90, bitmap)
        }
        if (modifyBitmap != null) {
            // The timestamp name gives each save its own file, so the previous image file is not
            // overwritten.
            val imageFile = FileUtil.createImageFile(
                activity, System.currentTimeMillis().toString() + ".png"
            )
            // The path is swapped and the adapter told only when the save reports success; on
            // failure the photo set stays unchanged.
            if (BannerHelper.save(modifyBitmap, imageFile)) {
                modifyBitmap.recycle()
                activity.getPhotos()!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                    imageFile.absolutePath
                activity.getAdapterOf()!!
                    .notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
            }
        }
    }
}
