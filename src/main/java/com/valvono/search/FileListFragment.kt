package com.valvono.search

import android.annotation.SuppressLint
import app.file.dao.FileItem
import app.permission.util.BannerHelper as ClickBinder
import app.ui.dialog.InputDialog
import com.google.gson.Gson
import com.eldenex.dialog.SortOptionsDialog
import java.util.Comparator

class FileListFragment {
    // 创建文件夹监听事件
    inner class CreateFoldCallback : InputDialog.ContentCallback {
        @SuppressLint("SuspiciousIndentation")
        override fun onConfirm(content: String) {
            // Mode 0 creates a top-level item, mode 1 a child of the selected item; any other mode
            // does nothing.
            if (mode == 0) {
                val newItem = FileItem()
                newItem.setFolder(true)
                newItem.setTitle(content)
                newItem.setTime(System.currentTimeMillis())
                newItem.setType(0)
                viewModel.insertFile(newItem, "complate_insert_flod")
                // The new folder's parentId is filled in from the insert id only when that result
                // arrives, and only then is it added to the list and shown.
                viewModel.insertId().observe(this@FileListFragment) { id ->
                    newItem.setParentId(id.toInt())
                    // Reverse order puts the new folder at the head so it appears where the
                    // current order expects it.
                    if (!isReverseOrder) {
                        currentDatas.add(newItem)
                    } else {
                        currentDatas.add(0, newItem)
                    }
                    refreshDatas()
                    fileAdapter.notifyDataSetChanged()
                }
            } else if (mode == 1) {
                val newItem = FileItem()
                newItem.setFolder(true)
                newItem.setTitle(content)
                newItem.setTime(System.currentTimeMillis())
                newItem.setType(1)
                if (!isReverseOrder) {
                    childDatas.add(newItem)
                } else {
                    childDatas.add(0, newItem)
                }
                // The child list is serialized only after the new folder is added, so the stored
                // JSON on the selected item includes it.
                val toJson = Gson().toJson(childDatas)
                // selectedIndex must be a valid index into currentDatas here, or this throws.
                currentDatas[selectedIndex].setChildren(toJson)
                viewModel.updateFile(currentDatas[selectedIndex], "complate_update_fold")
                viewModel.updateResult().observe(this@FileListFragment) { message: String ->
                    this.onFoldUpdated(
                        message
                    )
                }
            }
        }

        private fun onFoldUpdated(message: String) {
            // Only the tag passed to updateFile above triggers a refresh; other update results are
            // ignored.
            if (message.equals("complate_update_fold")) {
                refreshDatas()
                fileAdapter.notifyDataSetChanged()
            }
        }
    }

    // 排序选项监听
    inner class SortOptionChosenListener : SortOptionsDialog.SortOptionListener {
        override fun onSortChosen(which: Int) {
            // Each option sets sortType and descending before refreshList, so the list is rebuilt
            // with both new values.
            when (which) {
                R.id.orderDownPin -> {
                    sortType = 4
                    descending = false
                    refreshList()
                }

                R.id.orderUpPin -> {
                    sortType = 5
                    descending = true
                    refreshList()
                }

                R.id.orderDownName -> {
                    sortType = 0
                    descending = true
                    refreshList()
                }

                R.id.orderUpName -> {
                    sortType = 1
                    descending = false
                    refreshList()
                }

                R.id.orderDownTime -> {
                    sortType = 2
                    descending = true
                    refreshList()
                }

                R.id.orderUpTime -> {
                    sortType = 3
                    descending = false
                    refreshList()
                }
            }
        }
    }

    // 批量重命名监听
    inner class RenameCheckedAction : Function0<Unit> {
        override fun invoke() {
            // Renames each checked item by its index; nothing happens on a null or empty list.
            if (refreshDatas() != null && refreshDatas()!!.size > 0) {
                val size = refreshDatas()!!.size
                for (i in 0 until size) {
                    if ((refreshDatas()!![i] as FileItem).isChecked) {
                        rename(i, "renmae_fifle")
                    }
                }
            }
        }
    }

    // 排序监听事件
    inner class SortOptionsAction : Function0<Unit> {
        override fun invoke() {
            // The dialog is created once and reused, while the listener is set again on every
            // show.
            if (sortOptionsDialog == null) {
                sortOptionsDialog = SortOptionsDialog(requireActivity())
            }

            sortOptionsDialog!!.listener = SortOptionChosenListener()
            sortOptionsDialog!!.show(
                (childFragmentManager), "sortDialog"
            )
            sortOptionsDialog!!.setSortType(sortType)
            hideDelay = false
        }
    }

    /**
     * Orders by ClickBinder.toKey of the title; a non-FileItem argument throws ClassCastException.
     */
    class NameComparator<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues(
                ClickBinder.toKey((o1 as FileItem).title()),
                ClickBinder.toKey((o2 as FileItem).title())
            )
        }
    }

    class SortKeyComparator<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as FileItem).sortKey(), (o2 as FileItem).sortKey())
        }
    }
}
