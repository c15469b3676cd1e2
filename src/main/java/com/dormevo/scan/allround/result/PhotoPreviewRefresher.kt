/*
 * Works on one of two photo objects held by the activity: the edited photo if there is one,
 * otherwise the current photos. Each branch copies the original paths, loads up to two previews
 * with Glide, and finally hides the rotate layout.
 */
package com.dormevo.scan.allround.result

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zj.magnifier.moremultiple.R

class PhotoPreviewRefresher(private val activity: ImageEditActivity) : () -> Unit {

    // Resets the edited (or current) photo set to the original paths and reloads the previews.
    override fun invoke() {
        if (activity.getEditPhoto() != null) {
            // A fresh list is built so the target's path list is no longer the same list as the
            // originals. Later changes to the target then leave the original paths as they were.
            val pathList = ArrayList<String>()
            pathList.addAll(activity.getOriginalPhotos()!!.paths!!)
            activity.getEditPhoto()!!.paths = pathList

            // Indexing [0] needs the original path list to hold at least one entry.
            Glide.with(activity)
                .load(activity.getEditPhoto()!!.paths!![0])
                .into(activity.findViewById<ImageView>(R.id.iv_one))
            // With two or more paths the second preview gets the second image; with exactly one,
            // the second view is hidden.
            if (activity.getEditPhoto()!!.paths!!.size >= 2) {
                Glide.with(activity)
                    .load(activity.getEditPhoto()!!.paths!![1])
                    .into(activity.findViewById<ImageView>(R.id.iv_two))
            } else {
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            }
        } else {
            val pathList = ArrayList<String>()
            pathList.addAll(activity.getOriginalPhotos()!!.paths!!)
            activity.getPhotos()!!.paths = pathList

            Glide.with(activity)
                .load(activity.getPhotos()!!.paths!![0])
                .into(activity.findViewById<ImageView>(R.id.iv_one))
            if (activity.getPhotos()!!.paths!!.size >= 2) {
                Glide.with(activity)
                    .load(activity.getPhotos()!!.paths!![1])
                    .into(activity.findViewById<ImageView>(R.id.iv_two))
            } else {
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            }
        }
        activity.hideRotateLayout()
    }
}
