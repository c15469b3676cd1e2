/*
 * Deletes the photo at the pager's current page from the activity's photo lists and redraws the
 * screen. The class is a no-argument function, so it can be called directly as an action. After
 * all lists are trimmed the adapter is notified. An empty main list then closes the activity;
 * otherwise the counter and the two previews are updated.
 */
package com.dormevo.scan.allround.result

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.zj.magnifier.moremultiple.R

class DeletePhotoAction(private val activity: ImageEditActivity) : () -> Unit {
    override fun invoke() {
        // Without a main photo list the action does nothing.
        val photo = getPhotos(activity) ?: return
        // The current page must be inside the main list. With 3 paths, page 2 is removed, while
        // page 3 or more changes nothing and skips the redraw too.
        if (photo.paths!!.size > activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
            // Remove the current page from every photo list that still holds it
            photo.paths!!.removeAt(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
            // The ID and edited lists are trimmed at the same index, each only when it is long
            // enough, so a shorter list is left alone.
            val idPhoto = getIdPhotos(activity)
            if (idPhoto != null && idPhoto.paths!!.size >
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
            ) {
                idPhoto.paths!!.removeAt(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
            }
            val editPhoto = getEditPhoto(activity)
            if (editPhoto != null && editPhoto.paths!!.size >
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
            ) {
                editPhoto.paths!!.removeAt(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
            }
            getAdapterOf(activity).notifyDataSetChanged()
            if (photo.paths!!.size == 0) {
                activity.findViewById<TextView>(R.id.tv_photo_number).text =
                    "0/0"
                activity.finish()
            } else {
                // Page 0 is shown as 1 and any other page as its own index, so page 2 with 3
                // photos left reads 2/3.
                activity.findViewById<TextView>(R.id.tv_photo_number).text =
                    "${if (activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem == 0) {
                        1
                    } else {
                        activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                    }}" + "/${
                        photo.paths!!.size
                    }"
                // Path 0 goes to iv_one and each later path to iv_two, so iv_two ends on the last
                // path.
                for (i in 0 until getPhotos(
                    activity
                )!!.paths!!.size) {
                    if (i == 0) {
                        Glide.with(activity)
                            .load(getPhotos(activity)!!.paths!![i])
                            .into(activity.findViewById<ImageView>(R.id.iv_one))
                    } else {
                        Glide.with(activity)
                            .load(getPhotos(activity)!!.paths!![i])
                            .into(activity.findViewById<ImageView>(R.id.iv_two))
                    }
                }
            }
        }
    }

}
