package com.valvono.search

import android.view.View
import android.widget.LinearLayout
import app.file.dao.FileItem
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.InputDialog
import com.google.gson.Gson
import com.altetor.mjsnxbsd.base.BaseVmFragment
import com.eldenex.dialog.BaseDialogFragment
import com.zj.magnifier.moremultiple.R

class FileListFragment : BaseVmFragment<FileViewModel>() {

    companion object {
        private const val LEVEL_ROOT = 0
        private const val LEVEL_CHILD = 1
        private const val LEVEL_CHILD_TWO = 2
    }

    // 创建文件夹弹窗
    private var folderDialog: InputDialog? = null

    private var currentDialog: BaseDialogFragment? = null
    /**
     * Selects which list a delete acts on: datas, childDatas or childTwoDatas.
     */
    private var actionType = LEVEL_ROOT
    /**
     * Index in datas of the item whose childJson holds childDatas. childIndex plays the same role
     * in childDatas for childTwoDatas.
     */
    var fileIndex = 0
        private set
    var childIndex = 0
        private set
    var datas: MutableList<FileItem> = mutableListOf()
    var childDatas: MutableList<FileItem> = mutableListOf()
    var childTwoDatas: MutableList<FileItem> = mutableListOf()


    private inner class FolderConfirmListener : InputDialog.OnConfirmListener {

        override fun confirm(content: String?) {
            // If the dialog was never created there is nothing to read or dismiss, so the confirm
            // is dropped.
            val dialog = folderDialog ?: return
            hideSoftInputFromWindow(dialog.contentEditText)
            // A null or blank name keeps the dialog open and shows an error instead.
            if (content.isNullOrBlank()) {
                ToastUtils.errorToast("文件名无效")
                return
            }
            dialog.dismiss()
            ToastUtils.infoToast("文件夹创建成功")
        }
    }

    /**
     * 批量删除：仅执行当前目录层级的删除
     */
    private inner class DeleteConfirmAction : () -> Unit {
        override fun invoke() {
            // 初始化确认弹窗（单例）
            if (confirmDialog == null) {
                confirmDialog = ConfirmDialog(
                    context = requireActivity(),
                    title = "温馨提示",
                    content = "确定删除该文件吗？",
                    hasInput = true
                )
            }

            confirmDialog!!.apply {
                // The dialog is reused, so each call replaces the listener with one bound to the
                // current level.
                setConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun deleteSelectedFiles() {
                        // 校验数据集是否为空
                        if (fileList.isNullOrEmpty()) return

                        // 从后往前遍历删除选中的文件
                        for (i in fileList.size - 1 downTo 0) {
                            // Walking from the last index down keeps the lower indices valid after
                            // each removal at i.
                            val fileData = fileList[i]
                            // 仅删除选中的非文件夹项
                            if (!fileData.isSelected || fileData.isFolder()) continue

                            // 处理最后一项时重置选择状态
                            if (i == fileList.size - 1) {
                                resetSelection()
                            }

                            // 分层级删除逻辑
                            when (actionType) {
                                LEVEL_ROOT -> {
                                    viewModel.deleteFile(datas[i],"complate_deleta_fifle")
                                    datas.remove(datas[i])
                                }
                                LEVEL_CHILD -> {
                                    val gson= Gson()
                                    childDatas.remove(childDatas[i])
                                    // The parent's childJson is rebuilt from the whole remaining
                                    // list, so only the root item needs saving.
                                    datas[fileIndex].childJson = gson.toJson(childDatas)
                                    viewModel.updateFile(datas[fileIndex],"complate_udapte_fifle")
                                }
                                LEVEL_CHILD_TWO -> {
                                    val gson= Gson()
                                    childTwoDatas.remove(childTwoDatas[i])
                                    // Changes are serialized from the inside out: childTwoDatas
                                    // goes into its parent in childDatas, then childDatas goes
                                    // into the root item, which is the only item persisted.
                                    childDatas[childIndex].childJson = gson.toJson(childTwoDatas)
                                    datas[fileIndex].childJson = gson.toJson(childDatas)
                                    viewModel.updateFile(datas[fileIndex],"complate_udapte_fifle")
                                }
                            }

                            val obser=viewModel.resultLiveData()
                            obser.observe(this@FileListFragment) {
                                // Only the two tags passed to deleteFile and updateFile trigger
                                // the refresh, and any other result is ignored.
                                if (it != null&&(it=="complate_deleta_fifle"||it=="complate_udapte_fifle")) {
                                    adapter.notifyDataSetChanged()
                                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                                    // 隐藏操作按钮
                                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                                    currentDialog?.dismiss()
                                }
                            }

                        }
                    }
                })

                // 显示弹窗并设置内容
                apply {
                    show()
                    setContent("确定删除该文件吗？")
                    title = "温馨提示"
                }
            }
        }
    }

    private inner class CreateFolderAction : () -> Unit {
        override fun invoke() {
            // 延迟初始化创建文件夹弹窗
            if (folderDialog == null) {
                folderDialog = InputDialog(
                    context = requireActivity(),
                    title = "新建文件夹",
                    hint = "新建文件夹"
                )
            }

            folderDialog!!.apply {
                setConfirmListener(FolderConfirmListener())
                show()
                setData("新建文件夹","新建文件夹","")
            }
        }
    }






    private class FileNameComparator<T> : Comparator<FileItem> {
        override fun compare(a: FileItem, b: FileItem): Int =
            compareValues(a.name, b.name)
    }

}
