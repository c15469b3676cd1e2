/*
 * Crops the current page's image to the overlay frame and saves it as a new PNG file. The current
 * item of the ViewPager2 is the index into both the edit photo paths and the photo paths, and the
 * adapter is notified at that position. Edit mode is switched off whether or not the save
 * succeeded.
 */
package com.dormevo.scan.allround.result

import android.graphics.Bitmap
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.zj.magnifier.moremultiple.R
import app.core.helper.createImageFile
import app.permission.util.saveBitmap

class CropAndSaveAction(
    private val activity: ImageEditActivity
) : () -> Unit {

    override fun invoke() {
        val frameRect = activity.findViewById<FrameOverlayView>(R.id.overlay_view).frameRect
        val croppedBitmap: Bitmap = activity.findViewById<CropView>(R.id.crop_view).crop(frameRect)
        val outFile = createImageFile(
            activity,
            "${System.currentTimeMillis()}.png"
        )
        // If the save fails, the bitmap is not recycled and no path changes.
        if (saveBitmap(croppedBitmap, outFile)) {
            croppedBitmap.recycle()
            getEditPhoto(activity)?.run {
                paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                    outFile.absolutePath
            }
            getPhotos(activity)!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                outFile.absolutePath
            getAdapterOf(activity)!!.notifyItemChanged(
                activity.findViewById<ViewPager2>(
                    R.id.imgs_viewpager
                ).currentItem
            )
        }
        // 退出编辑状态
        setEdit(activity, false)
    }
}
