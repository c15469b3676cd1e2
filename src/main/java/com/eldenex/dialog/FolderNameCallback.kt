/*
 * Takes the name confirmed in the new-folder input dialog and turns it into a folder FileItem
 * saved through the SaveFolderDialog's CameraViewModel. It acts only when the dialog's context is
 * a DocumentPhotoActivity and its level is 0 or 1. At level 0 it inserts a top-level folder and
 * reloads the parent list. At level 1 it adds a child folder to the open parent and saves that
 * parent again. In both cases the progress dialog opens before the view-model call and closes in a
 * keyEvent observer that reacts only to its own key.
 */
package com.eldenex.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.altetor.mjsnxbsd.comiccamera.DocumentPhotoActivity
import com.zj.magnifier.moremultiple.R
import app.core.helper.ToastUtils
import app.file.dao.FileItem
import app.ui.dialog.InputDialog

class FolderNameCallback(private val saveFolderDialog: SaveFolderDialog) :
    InputDialog.OnConfirmListener {
    @SuppressLint("SuspiciousIndentation")
    override fun onConfirm(content: String?) {
        // A name made only of spaces still passes, because isNullOrEmpty does not trim.
        if (content.isNullOrEmpty()) {
            ToastUtils.showLong("文件夹名称不能为空")
            return
        }

        // Any other host, or level 2, ends here with nothing saved; SaveFolderDialog disables the
        // create button at level 2.
        if (saveFolderDialog.mContext is DocumentPhotoActivity) {
            if (saveFolderDialog.level == 0) {
                val item = FileItem()
                item.isFolder = true
                item.name = content
                item.time = System.currentTimeMillis()
                item.type = 0
                item.childJson = ""

                // 显示进度弹窗
                saveFolderDialog.showProgressDialog()
                saveFolderDialog.viewModel.insertFile(item, "dialog_insert")

                // The dialog is the lifecycle owner, and results whose key is not "dialog_insert"
                // are ignored.
                saveFolderDialog.viewModel.keyEvent.observe(saveFolderDialog) { result ->
                    if (result == "dialog_insert") {
                        // parentItems is reset first because loadData appends folders to it;
                        // without the reset, every existing folder would be listed twice.
                        saveFolderDialog.parentItems = ArrayList()
                        saveFolderDialog.loadData()
                        saveFolderDialog.requireView().findViewById<RecyclerView?>(R.id.ry_save_index).visibility =
                            View.VISIBLE
                        saveFolderDialog.requireView().findViewById<LinearLayout?>(R.id.lt_empty).visibility = View.GONE
                        saveFolderDialog.progressDialog?.dismiss()
                    }
                }
            } else if (saveFolderDialog.level == 1) {
                val item = FileItem()
                item.isFolder = true
                item.name = content
                item.time = System.currentTimeMillis()
                item.type = 1
                // childDatas holds the folders shown in the list, and childDatasAll holds
                // everything serialized into the parent's childJson. Adding to both keeps the
                // visible list and the stored JSON in step.
                saveFolderDialog.childDatas.add(item)
                saveFolderDialog.childDatasAll.add(item)

                val gson = Gson()
                // The parent's childJson is rebuilt from childDatasAll, its folders and files. It is
                // then persisted through updateFile.
                saveFolderDialog.parentItems!![saveFolderDialog.parentIndex].childJson =
                    gson.toJson(saveFolderDialog.childDatasAll)

                // 显示进度弹窗
                saveFolderDialog.showProgressDialog()
                saveFolderDialog.viewModel.updateFile(
                    saveFolderDialog.parentItems!![saveFolderDialog.parentIndex], "dialog_update")

                saveFolderDialog.viewModel.keyEvent.observe(saveFolderDialog) { result ->
                    if (result == "dialog_update") {
                        saveFolderDialog.requireView().findViewById<RecyclerView?>(R.id.ry_save_index).visibility =
                            View.VISIBLE
                        saveFolderDialog.requireView().findViewById<LinearLayout?>(R.id.lt_empty).visibility = View.GONE
                        // The list is refreshed from the in-memory childDatas instead of being
                        // queried again.
                        saveFolderDialog.adapter.notifyDataSetChanged()
                        saveFolderDialog.progressDialog?.dismiss()
                    }
                }
            }
        }
    }
}
