/*
 * Applies a rename typed into an input dialog to a file entry of FileSearchActivity and saves it
 * through the activity's view model. For nested rows it walks activity.allItems, decoding and
 * re-encoding the childrenJson strings with Gson so the new name lands inside the stored tree. The
 * record sent to updateFile is the top-level entry that owns that JSON, not the renamed child.
 * When keyEvent reports the search rename tag, a new search runs and the row is redrawn.
 */
package com.valvono.search

import android.view.View
import android.widget.LinearLayout
import app.core.helper.PrefsUtil
import app.file.dao.FileItem
import app.ui.dialog.InputDialog
import com.google.gson.Gson
import com.zj.magnifier.moremultiple.R

/**
 * Rename confirm handler. position indexes activity.items, and that item's type picks where it
 * is stored: 0 in the list itself, 1 in a search result's children JSON, 2 one JSON level deeper.
 */
class  ContentUpdateCallback (
    val tag: String?,
    val activity: FileSearchActivity,
    val position: Int,

    ) : InputDialog.OnConfirmListener {
    override fun onConfirm(content: String?) {
        // The top file bar and bottom action bar are hidden only for the search rename tag, before
        // any lookup, even if no match is found later.
        if (tag == "renmae_search_fifle") {
            activity.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        }
        // Stays null when the level is not 0, 1 or 2 or when no stored child matches the id, and
        // then nothing is saved or observed.
        var updateItem: FileItem? = null

        if(activity.items[position].level  ==0){
            activity.items[position].name = content
            activity.items[position].updateTime = System.currentTimeMillis()
            updateItem = activity.items[position]
        }
        else  if(activity.items[position].level  ==1){
            // the item is a direct child stored in a search result's children JSON
            val gson = Gson()
            val listType = ChildListTypeTokenAlt().type
            // Scans every top-level entry, skipping those without children or with a null or empty
            // childrenJson before Gson parses it.
            activity.allItems.forEachIndexed { index, fileItem ->
                if (!fileItem.hasChildren )
                    return@forEachIndexed
                if (fileItem.childrenJson == null || fileItem.childrenJson == "")
                    return@forEachIndexed
                val dataList =
                    gson.fromJson<List< FileItem>>(activity.allItems[index].childrenJson, listType)
                if(dataList.size>0 ) {
                    // Searches the children from last to first by id; on a match the list is
                    // re-serialized into the parent's childrenJson and that parent becomes the
                    // record to save.
                    for (i in dataList.size-1 downTo 0) {
                        if (dataList[i].id == activity.items[position].id) {
                            dataList[i].name = content
                            dataList[i].updateTime = System.currentTimeMillis()
                            val updatedChildrenJson = gson.toJson(dataList)
                            activity.allItems[index].childrenJson = updatedChildrenJson
                            updateItem = activity.allItems[index]
                            return@forEachIndexed
                        }
                    }
                }
            }
        }else  if(activity.items[position].level  ==2){
            // the item is nested two levels deep; both JSON levels are rewritten
            val gson = Gson()
            val listType = ChildListTypeToken().type
            // Example: if the row has id 7 and sits under child 1 of allItems[3], the grandchild
            // list is written into child 1's childrenJson, then the whole child list into
            // allItems[3].childrenJson, and allItems[3] is saved.
            activity.allItems.forEachIndexed { index, fileItem ->
                if (!fileItem.hasChildren )
                    return@forEachIndexed

                if (fileItem.childrenJson == null || fileItem.childrenJson == "")
                    return@forEachIndexed
                val dataList =
                    gson.fromJson<List< FileItem>>(activity.allItems[index].childrenJson, listType)
                if(dataList.size>0 ) {
                    dataList.forEachIndexed { index1, fileItem ->
                        if (!fileItem.hasChildren )
                            return@forEachIndexed

                        if (fileItem.childrenJson == null || fileItem.childrenJson == "")
                            return@forEachIndexed
                        val dataList1 =
                            gson.fromJson<List< FileItem>>(dataList[index1].childrenJson, listType)
                        for (i in dataList1.size-1 downTo 0) {
                            if (dataList1[i].id == activity.items[position].id) {
                                dataList1[i].name = content
                                dataList1[i].updateTime = System.currentTimeMillis()
                                val updatedChildrenJson = gson.toJson(dataList1)
                                // The inner JSON must be written back first, or re-encoding
                                // dataList for the outer level would keep the old name.
                                dataList[index1].childrenJson = updatedChildrenJson

                                val updatedChildrenJson2 = gson.toJson(dataList)
                                activity.allItems[index].childrenJson = updatedChildrenJson2

                                updateItem = activity.allItems[index]
                                // Refers to the innermost forEachIndexed, so scanning continues
                                // with the next child of the same entry.
                                return@forEachIndexed
                            }
                        }
                    }

                }
            }
        }
        if(updateItem!=null){
            // tag is passed as the event key, as an empty string when null; the observer follows
            // the activity's lifecycle.
            activity.viewModel.updateFile(updateItem!!, tag.orEmpty())
            activity.viewModel.keyEvent.observe(activity)
            { name ->
                if(name=="renmae_search_fifle") {
                    // Marks a pending refresh, reruns the search, then redraws the row at the
                    // original position.
                    PrefsUtil.put("isrefresh",true)
                    activity.search()
                    activity.adapter.notifyItemChanged(position)
                }
            }

        }
    }
}
