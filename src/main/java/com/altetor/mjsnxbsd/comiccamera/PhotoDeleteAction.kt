package com.altetor.mjsnxbsd.comiccamera

import app.core.helper.PrefsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Implements () -> Unit so it can be passed anywhere a no-argument callback is expected.
 */
class PhotoDeleteAction(private val activity: PhotoEditActivity) : () -> Unit {
    
    override fun invoke() {
        deleteSelected()
    }
    
    fun deleteSelected() {
        if (activity.getPhoto() != null) {
            // When every photo is selected, the whole item or child entry is removed and the
            // screen closes. Otherwise only the chosen paths are removed and the screen stays
            // open.
            if (activity.getSelectedCount() == activity.getSelectedPhotos().size) {
                if (activity.getTabIndex() == 0 && 
                    activity.getApkItem().id == activity.getPhoto()!!.createTime) {
                    activity.getViewModel().deleteItem(activity.getApkItem(), "delete_all")
                    // The callback reacts only to the matching event value. Any other value leaves
                    // the screen open.
                    activity.getViewModel().keyEvent.observe(activity) { value ->
                        onDeleteAll(activity, value)
                    }
                } else if (activity.getTabIndex() == 1 && 
                    activity.getChildDatas().size > activity.getChildIndex()) {
                    activity.getChildDatas().removeAt(activity.getChildIndex())
                    val gson = Gson()
                    activity.getApkItem().json = gson.toJson(activity.getChildDatas())
                    activity.getViewModel().sendEvent(activity.getApkItem(), "delete_iamge")
                    activity.getViewModel().keyEvent.observe(activity) { value ->
                        onDeleteImage(activity, value)
                    }
                } else if (activity.getTabIndex() == 2 && 
                    activity.getChildTwoDatas().size > activity.getChildTwoIndex()) {
                    val gson = Gson()
                    activity.getChildTwoDatas().removeAt(activity.getChildTwoIndex())
                    // The inner list must be written into its child before getChildDatas() is
                    // serialized below. Otherwise the apk item's json keeps the old inner list.
                    activity.getChildDatas()[activity.getChildIndex()].json = gson.toJson(activity.getChildTwoDatas())
                    activity.getApkItem().json = gson.toJson(activity.getChildDatas())
                    activity.getViewModel().sendEvent(activity.getApkItem(), "delete_iamge")
                    activity.getViewModel().keyEvent.observe(activity) { value ->
                        onDeleteImageFinish(activity, value)
                    }
                }
            } else {
                // Only some photos are chosen: drop their paths from the stored image list
                when (activity.getTabIndex()) {
                    0 -> {
                        if (!activity.getApkItem().json.isNullOrEmpty()) {
                            val mapType = object : TypeToken<MutableList<String>>() {}.type
                            val gson = Gson()
                            val list = gson.fromJson<MutableList<String>>(activity.getApkItem().json, mapType)
                            // Walks paths from the end so removing an entry never shifts the
                            // indices still to visit. With three paths and entries 0 and 2 chosen,
                            // index 2 goes first and index 0 still names the same photo. Each path
                            // index is also used on getSelectedPhotos(), so that list needs at
                            // least as many entries.
                            for (index in activity.getPhoto()!!.paths!!.indices.reversed()) {
                                if (activity.getSelectedPhotos()[index].isChoose) {
                                    // Scanned backwards so removeAt(index2) does not skip the
                                    // following element, and every copy of the chosen path is
                                    // dropped from list.
                                    for (index2 in list.indices.reversed()) {
                                        if (activity.getSelectedPhotos()[index].path!! == list[index2]) {
                                            list.removeAt(index2)
                                            activity.getPhoto()!!.paths!!.removeAt(index)
                                        }
                                    }
                                }
                            }
                            // Tab 0 writes the filtered paths to images, not json.
                            activity.getApkItem().images = gson.toJson(list)
                        }
                    }
                    1 -> {
                        if (activity.getChildDatas().size > activity.getChildIndex() && 
                            !activity.getChildDatas()[activity.getChildIndex()].json.isNullOrEmpty()) {
                            val mapType = object : TypeToken<MutableList<String>>() {}.type
                            val gson = Gson()
                            val list = gson.fromJson<MutableList<String>>(
                                activity.getChildDatas()[activity.getChildIndex()].json, mapType)
                            for (index in activity.getPhoto()!!.paths!!.indices.reversed()) {
                                if (activity.getSelectedPhotos()[index].isChoose) {
                                    for (index2 in list.indices.reversed()) {
                                        if (activity.getSelectedPhotos()[index].path!! == list[index2]) {
                                            list.removeAt(index2)
                                            activity.getPhoto()!!.paths!!.removeAt(index)
                                        }
                                    }
                                }
                            }
                            activity.getChildDatas()[activity.getChildIndex()].images = gson.toJson(list)
                            activity.getApkItem().json = gson.toJson(activity.getChildDatas())
                        }
                    }
                    2 -> {
                        if (activity.getChildTwoDatas().size > activity.getChildTwoIndex() && 
                            !activity.getChildTwoDatas()[activity.getChildTwoIndex()].json.isNullOrEmpty()) {
                            val mapType = object : TypeToken<MutableList<String>>() {}.type
                            val gson = Gson()
                            val list = gson.fromJson<MutableList<String>>(
                                activity.getChildTwoDatas()[activity.getChildTwoIndex()].json, mapType)
                            for (index in activity.getPhoto()!!.paths!!.indices.reversed()) {
                                if (activity.getSelectedPhotos()[index].isChoose) {
                                    for (index2 in list.indices.reversed()) {
                                        if (activity.getSelectedPhotos()[index].path!! == list[index2]) {
                                            list.removeAt(index2)
                                            activity.getPhoto()!!.paths!!.removeAt(index)
                                        }
                                    }
                                }
                            }
                            activity.getChildTwoDatas()[activity.getChildTwoIndex()].images = gson.toJson(list)
                            // Same order as the full delete: innermost list first, then the child
                            // list, then the apk item.
                            activity.getChildDatas()[activity.getChildIndex()].json = gson.toJson(activity.getChildTwoDatas())
                            activity.getApkItem().json = gson.toJson(activity.getChildDatas())
                        }
                    }
                }
                // Sent on every partial delete, even when the json was empty and nothing changed.
                activity.getViewModel().sendEvent(activity.getApkItem(), "delete_iamge")
                activity.getViewModel().keyEvent.observe(activity) { value ->
                    onDeleteImageRefresh(activity, value)
                }
            }
        }
    }
    
    companion object {
        private fun onDeleteImage(activity: PhotoEditActivity, value: String) {
            if (value == "delete_iamge") {
                PrefsUtil.put("isrefresh", true)
                activity.finish()
            }
        }
        
        private fun onDeleteAll(activity: PhotoEditActivity, value: String) {
            if (value == "delete_all") {
                PrefsUtil.put("isrefresh", true)
                activity.finish()
            }
        }
        
        private fun onDeleteImageFinish(activity: PhotoEditActivity, value: String) {
            if (value == "delete_iamge") {
                PrefsUtil.put("isrefresh", true)
                activity.finish()
            }
        }
        
        private fun onDeleteImageRefresh(activity: PhotoEditActivity, value: String) {
            if (value == "delete_iamge") {
                PrefsUtil.put("isrefresh", true)
                // The screen stays open with the remaining photos, so the selection is cleared and
                // the list redrawn.
                activity.resetSelection()
                activity.getAdapter().notifyDataSetChanged()
            }
        }
    }
}
