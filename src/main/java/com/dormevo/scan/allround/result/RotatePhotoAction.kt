/*
 * Rotates the image on the pager's current page by -90 degrees and saves it as a new PNG. The new
 * file's path replaces the old one in getPhoto()'s list. The file is decoded and its stored
 * orientation applied first, so the rotation starts from the upright image. It is then rotated and
 * saved, and the adapter is refreshed. Nothing changes if there is no photo, the list is empty,
 * decoding yields null or saving fails.
 */
package com.dormevo.scan.allround.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.zj.magnifier.moremultiple.R
import app.core.helper.createFile
import app.permission.util.BannerHelper

class RotatePhotoAction(private val activity: ImageEditActivity) : () -> Unit {
    override fun invoke() {
        if (activity.getPhoto() != null) {
            if (activity.getPhoto()!!.paths!!.size > 0) {
                val opt = BitmapFactory.Options()
                // The pager's current item is used as the index into paths, which relies on the
                // adapter showing this same list.
                var bitmap: Bitmap? = BitmapFactory.decodeFile(
                    activity.getPhoto()!!.paths!![activity.findViewById<ViewPager2>(
                        R.id.imgs_viewpager
                    ).currentItem], opt
                )
                val rotation = BannerHelper.readRotation(
                    activity.getPhoto()!!.paths!![activity.findViewById<ViewPager2>(
                        R.id.imgs_viewpager
                    ).currentItem]
                )
                if (rotation != 0)
                    bitmap = BannerHelper.applyOrientation(bitmap, rotation)
                // Rotate the current page by -90 degrees and replace it with the saved copy
                bitmap?.apply {
                    val rotateBitmap = BannerHelper.rotate(-90, this)
                    rotateBitmap?.apply {
                        val cropFile =
                            activity.createFile("${System.currentTimeMillis()}.png")
                        if (BannerHelper.saveBitmap(
                                rotateBitmap,
                                cropFile
                            )
                        ) {
                            rotateBitmap.recycle()
                            activity.getPhoto()!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                                cropFile.absolutePath
                            // Redraws every page so the current one loads the new path.
                            activity.getAdapterOf().notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
