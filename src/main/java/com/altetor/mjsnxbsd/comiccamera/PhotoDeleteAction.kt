/*
 * Deletes the photos chosen on PhotoEditActivity at one of three nesting levels picked by
 * editMode. Mode 0 works on pendingApkItem itself, mode 1 on childDatas[childDataIndex], and mode
 * 2 on childTwoDatas[childTwoDataIndex] inside that child. When every entry in chooseList is
 * selected, the whole entry at that level is removed; otherwise only the chosen paths are dropped
 * from its images JSON and from photo.paths. Deeper changes are serialized with Gson up through
 * each parent's fileDaoBeans, so pendingApkItem holds the whole tree before the view model saves
 * it. A keyEvent observer then either finishes the activity or refreshes its list.
 */
package com.altetor.mjsnxbsd.comiccamera

import app.core.helper.PrefsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Implements the no-argument function type, so an instance can be passed to anything expecting a
 * () -> Unit and run as action(). Each call reads the activity's current state afresh, and nothing
 * is cached here.
 */
class PhotoDeleteAction(private val activity: PhotoEditActivity) : () -> Unit {
    
    override fun invoke() {
        deleteSelected()
    }
    
    fun deleteSelected() {
        if (activity.photo != null) {
            // Equal counts mean everything shown is chosen, so the entry for the current level
            // goes rather than single paths. With 3 entries in chooseList and selectSize 3 this
            // branch runs; with selectSize 2 the else branch does. If none of the three conditions
            // below holds, such as mode 0 with a pendingApkItem id other than photoId, nothing
            // changes and no observer is added.
            if (activity.selectSize == activity.chooseList.size) {
                if (activity.editMode == 0 && 
                    activity.pendingApkItem.id == activity.photoId) {
                    // The key passed here is the one onDeleteAll waits for, and the observer
                    // ignores any other keyEvent value.
                    activity.mViewModel.deleteFile(activity.pendingApkItem, "delete_all")
                    activity.mViewModel.keyEvent.observe(activity) { value ->
                        onDeleteAll(activity, value)
                    }
                } else if (activity.editMode == 1 && 
                    activity.childDatas.size > activity.childDataIndex) {
                    // Removing the child and then re-serializing the remaining list is what stores
                    // the deletion. With three children and childDataIndex 1, fileDaoBeans is
                    // rewritten with the two that are left.
                    activity.childDatas.removeAt(activity.childDataIndex)
                    val gson = Gson()
                    activity.pendingApkItem.fileDaoBeans = gson.toJson(activity.childDatas)
                    activity.mViewModel.updateFile(activity.pendingApkItem, "delete_iamge")
                    activity.mViewModel.keyEvent.observe(activity) { value ->
                        onDeleteImage(activity, value)
                    }
                } else if (activity.editMode == 2 && 
                    activity.childTwoDatas.size > activity.childTwoDataIndex) {
                    val gson = Gson()
                    activity.childTwoDatas.removeAt(activity.childTwoDataIndex)
                    // The inner list must be written into its child before childDatas is
                    // serialized below. Otherwise the apk item's json keeps the old inner list.
                    activity.childDatas[activity.childDataIndex].fileDaoBeans = gson.toJson(activity.childTwoDatas)
                    activity.pendingApkItem.fileDaoBeans = gson.toJson(activity.childDatas)
                    activity.mViewModel.updateFile(activity.pendingApkItem, "delete_iamge")
                    activity.mViewModel.keyEvent.observe(activity) { value ->
                        onDeleteImageFinish(activity, value)
                    }
                }
            } else {
                // Only some photos are chosen: drop their paths from the stored image list
                when (activity.editMode) {
                    0 -> {
                        // An empty or null images string skips parsing, but the update at the end
                        // of the else branch still runs.
                        if (!activity.pendingApkItem.images.isNullOrEmpty()) {
                            val listType = object : TypeToken<MutableList<String>>() {}.type
                            val gson = Gson()
                            val list = gson.fromJson<MutableList<String>>(activity.pendingApkItem.images, listType)
                            // Walks paths from the end so removing an entry never shifts the
                            // indices still to visit. With three paths and entries 0 and 2 chosen,
                            // index 2 goes first and index 0 still names the same photo. Each path
                            // index is also used on chooseList, so that list needs at
                            // least as many entries.
                            for (index in activity.photo!!.paths!!.indices.reversed()) {
                                if (activity.chooseList[index].isChoose) {
                                    // Scanned backwards, and one copy of the chosen path is
                                    // dropped from list for each chosen photo, so the path list
                                    // loses that photo once.
                                    for (index2 in list.indices.reversed()) {
                                        if (activity.chooseList[index].path!! == list[index2]) {
                                            list.removeAt(index2)
                                            activity.photo!!.paths!!.removeAt(index)
                                            break
                                        }
                                    }
                                }
                            }
                            // The filtered paths go back to images.
                            activity.pendingApkItem.images = gson.toJson(list)
                        }
                    }
                    1 -> {
                        if (activity.childDatas.size > activity.childDataIndex && 
                            !activity.childDatas[activity.childDataIndex].images.isNullOrEmpty()) {
                            val listType = object : TypeToken<MutableList<String>>() {}.type
                            val gson = Gson()
                            val list = gson.fromJson<MutableList<String>>(
                                activity.childDatas[activity.childDataIndex].images, listType)
                            // Same backwards walk as in mode 0, here matched against the chosen
                            // child's own images rather than the apk item's.
                            for (index in activity.photo!!.paths!!.indices.reversed()) {
                                if (activity.chooseList[index].isChoose) {
                                    for (index2 in list.indices.reversed()) {
                                        if (activity.chooseList[index].path!! == list[index2]) {
                                            list.removeAt(index2)
                                            activity.photo!!.paths!!.removeAt(index)
                                            break
                                        }
                                    }
                                }
                            }
                            activity.childDatas[activity.childDataIndex].images = gson.toJson(list)
                            // The edited child only reaches storage through its parent, so
                            // childDatas is serialized again into pendingApkItem.
                            activity.pendingApkItem.fileDaoBeans = gson.toJson(activity.childDatas)
                        }
                    }
                    2 -> {
                        if (activity.childTwoDatas.size > activity.childTwoDataIndex && 
                            !activity.childTwoDatas[activity.childTwoDataIndex].images.isNullOrEmpty()) {
                            val listType = object : TypeToken<MutableList<String>>() {}.type
                            val gson = Gson()
                            val list = gson.fromJson<MutableList<String>>(
                                activity.childTwoDatas[activity.childTwoDataIndex].images, listType)
                            for (index in activity.photo!!.paths!!.indices.reversed()) {
                                if (activity.chooseList[index].isChoose) {
                                    for (index2 in list.indices.reversed()) {
                                        if (activity.chooseList[index].path!! == list[index2]) {
                                            list.removeAt(index2)
                                            activity.photo!!.paths!!.removeAt(index)
                                            break
                                        }
                                    }
                                }
                            }
                            // Writes back from the innermost level outward: the inner entry's
                            // images, then the inner list into its child, then childDatas into the
                            // apk item. Each step serializes the result of the one before, so the
                            // order cannot change.
                            activity.childTwoDatas[activity.childTwoDataIndex].images = gson.toJson(list)
                            activity.childDatas[activity.childDataIndex].fileDaoBeans = gson.toJson(activity.childTwoDatas)
                            activity.pendingApkItem.fileDaoBeans = gson.toJson(activity.childDatas)
                        }
                    }
                }
                // Runs for every mode, even when no guard matched and nothing was removed, so the
                // item is saved whether or not it changed.
                activity.mViewModel.updateFile(activity.pendingApkItem, "delete_iamge")
                activity.mViewModel.keyEvent.observe(activity) { value ->
                    onDeleteImageRefresh(activity, value)
                }
            }
        }
    }
    
    /**
     * The handlers are static and get the activity passed in. Three of them close the screen,
     * while onDeleteImageRefresh keeps it open, since it follows a partial deletion.
     */
    companion object {
        private fun onDeleteImage(activity: PhotoEditActivity, value: String) {
            if (value == "delete_iamge") {
                // Sets the stored isrefresh flag to true before closing. A keyEvent value other
                // than the key that was sent is ignored, and the screen stays open.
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
                // After resetSelection, the adapter is told the data changed, so the list redraws
                // from the shortened photo.paths.
                activity.resetSelection()
                activity.listAdapter.notifyDataSetChanged()
            }
        }
    }
}
