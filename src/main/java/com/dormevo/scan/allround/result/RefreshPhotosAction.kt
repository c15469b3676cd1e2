package com.dormevo.scan.allround.result

import com.ui.adapter.ImagePreviewAdapter

class RefreshPhotosAction(private val activity: ImageEditActivity) : () -> Unit {
    override fun invoke() {
        if (activity.getEditPhoto() != null) {
            // A new list is built so later edits to the displayed paths don't alias the edited or
            // original photo's list.
            val paths: MutableList<String> = mutableListOf()
            paths.addAll(activity.getEditPhoto()!!.paths!!)
            activity.getPhoto()!!.paths = paths
        } else {
            val paths: MutableList<String> = mutableListOf()
            paths.addAll(activity.getPhotos()!!.paths!!)
            activity.getPhoto()!!.paths = paths
        }

        activity.getAdapterOf().`￡ㆆㆆㅙㆆㅙㆆ`(activity.getPhoto()!!.paths)
        activity.updateTitle()
    }
}

/** 以新列表替换适配器数据。 */
internal fun ImagePreviewAdapter.`￡ㆆㆆㅙㆆㅙㆆ`(list: List<String>?) {
    setList(list)
}
