/*
 * Resets the working photo's path list from getEditPhoto() when that is set, otherwise from
 * getPhotos(). It then hands the list to the adapter and refreshes the title.
 */
package com.dormevo.scan.allround.result

class RefreshPhotosAction(private val activity: ImageEditActivity) : () -> Unit {
    override fun invoke() {
        if (activity.getEditPhoto() != null) {
            // A new list is built, so later edits to getPhoto()'s paths leave the source object's
            // list unchanged.
            val paths: MutableList<String> = mutableListOf()
            paths.addAll(activity.getEditPhoto()!!.paths!!)
            activity.getPhoto()!!.paths = paths
        } else {
            val paths: MutableList<String> = mutableListOf()
            // Both sources use !!, so a null photo or a null paths list throws here.
            paths.addAll(activity.getPhotos()!!.paths!!)
            activity.getPhoto()!!.paths = paths
        }

        activity.getAdapterOf().setList(activity.getPhoto()!!.paths)
        activity.updateTitle()
    }
}
