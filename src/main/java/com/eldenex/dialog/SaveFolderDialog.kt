/*
 * A dialog for choosing where a document is saved or moved, two folder levels deep. Top-level
 * folders come from the view model's file list. An opened folder's children are decoded from the
 * JSON array in its childJson, and a chosen child's contents come from that child's own childJson.
 * Tapping a row moves the level from 0 to 1 to 2, and the back button moves it from 2 to 1 to 0;
 * each step rewrites the title and hints and switches between the list and the empty view. Save
 * passes the current indices and lists to SaveListener, and FolderNameCallback adds new folders by
 * reading and writing this dialog's public fields.
 */
package com.eldenex.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altetor.mjsnxbsd.comiccamera.DocumentPhotoActivity
import com.ui.adapter.TextItemAdapter
import com.cyvanex.camera.CameraViewModel
import com.zj.magnifier.moremultiple.R
import app.core.helper.ClickDelegate
import app.file.dao.FileItem
import app.ui.dialog.InputDialog

/**
 * type 2 changes the title wording to moving; type 1 makes the save button only dismiss the
 * dialog, without calling the listener.
 */
class SaveFolderDialog (val mContext: Context, val viewModel: CameraViewModel, val type : Int = 0) : BaseCustomDialog() {
    /**
     * The latest list delivered by fileList, holding both files and folders.
     */
    var datas: List<FileItem>? = null
    /**
     * Only the folders from datas, in their delivered order; parentIndex points into this list.
     */
    var parentItems: MutableList<FileItem> = ArrayList()
    /**
     * The folder children of the opened parent, which is the list shown at level 1; childIndex
     * points into this list.
     */
    var childDatas: MutableList<FileItem> = ArrayList()
    var parentIndex = 0
    private var childIndex = 0
    // 0: 一级文件夹, 1: 二级文件夹, 2: 已选中二级文件夹
    var level = 0
    /**
     * Every entry decoded from the selected child's childJson. It is filled when level 2 is
     * entered and is only passed on through onSave.
     */
    private var subChildDatas: MutableList<FileItem> = ArrayList()
    /**
     * The opened parent's full decoded child array, files included. FolderNameCallback serializes
     * it back into the parent's childJson.
     */
    var childDatasAll: MutableList<FileItem> = ArrayList()

    var progressDialog: ScanProgressDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_save_folder
    }

    lateinit var adapter: TextItemAdapter
    var saveListener: SaveListener? = null

    /**
     * index receives the id of parentItems[parentIndex], not a position. child receives
     * childDatasAll and child2 receives subChildDatas.
     */
    interface SaveListener {
        fun onSave(
            index: Int,
            folder: MutableList<FileItem>,
            level: Int,
            parentIndex: Int,
            childIndex: Int,
            child: MutableList<FileItem>,
            child2: MutableList<FileItem>
        )
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The progress dialog is created on first use and reused afterwards, so FolderNameCallback can
     * dismiss the same instance it showed.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ScanProgressDialog(mContext, 1)
        }
        progressDialog!!.showWithBackStack(childFragmentManager)
    }



    private fun initViews() {
        // Both lists are cleared before loadData because loadData appends to parentItems instead
        // of replacing it.
        parentItems = ArrayList()
        childDatas = ArrayList()

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        adapter = TextItemAdapter(mContext)

        // Results arrive later through the fileList observer, so the adapter is attached to the
        // RecyclerView there, and only when folders exist.
        loadData()
        if (type == 2) {
            requireView().findViewById<TextView>(R.id.tv_title).text = "移动至所有文档"
        }
            val tvNewCreate = requireView().findViewById<TextView>(R.id.tv_new_create)
            ClickDelegate.bind(tvNewCreate, object : ClickDelegate.ClickListener {
                override fun onClick() {
                    val inputDialog = InputDialog(
                        mContext,
                            "新建文件夹",
                        "新建文件夹")
                    // The callback receives this dialog and reads its current level when the name
                    // is confirmed.
                    inputDialog.setOnConfirmListener(FolderNameCallback(this@SaveFolderDialog))
                    inputDialog.show()
                }
            })

        val tvSave = requireView().findViewById<TextView>(R.id.tv_save)
        ClickDelegate.bind(tvSave, object : ClickDelegate.ClickListener {
            override fun onClick() {
                if (type != 1) {
                    // With no folders there is nothing to report, so save only closes the dialog.
                    if (parentItems == null || parentItems.size < 1) {
                        dismiss()
                        return
                    }
                    if (saveListener != null) {
                        // parentIndex starts at 0. A save at level 0 with no row tapped therefore
                        // reports the first folder, with level 0.
                        saveListener!!.onSave(parentItems[parentIndex].id, parentItems,  level,  parentIndex,  childIndex, childDatasAll, subChildDatas)
                    }
                }
                dismiss()
            }
        })

        val tvBackLevel = requireView().findViewById<TextView>(R.id.tv_back_level)
        ClickDelegate.bind(tvBackLevel, object : ClickDelegate.ClickListener {
            override fun onClick() {
                // Returns to the root list. The parentItems list is reused as it is, not queried
                // again.
                if (level == 1) {
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(
                        R.drawable.btn_dialog_corners
                    )

                    requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'所有文档'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).text = ""
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.GONE)
                    if (parentItems != null && parentItems!!.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                        adapter!!.setList(parentItems!!)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                    }
                    level = 0
                }
                // This check runs after the level-1 block. A tap at level 1 sets level to 0 and
                // skips this block; a tap at level 2 lands at level 1 and does not fall through to
                // 0.
                if (level == 2) {
                    requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                    requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(
                        R.drawable.btn_dialog_corners
                    )

                    requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'" + parentItems!![parentIndex].name + "'"
                    requireView().findViewById<TextView>(R.id.tv_title_tip).text = parentItems!![parentIndex].name.toString()
                    requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_child_title_tip).setVisibility(View.GONE)


                    // childDatas still holds the children decoded when this parent was opened, so
                    // the same list is shown again.
                    if (childDatas != null && childDatas!!.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                        adapter!!.setList(childDatas!!)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                    }


                    level = 1
                }
            }
        })
        // position points into parentItems at level 0 and into childDatas at level 1.
        adapter.setOnItemClickListener(OnItemClickListener { madapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            if (parentItems == null || parentItems!!.size <= 0) {
                return@OnItemClickListener
            }
            if (level == 0) {
                parentIndex = position
                level = 1

                requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(true)
                requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(
                    R.drawable.btn_dialog_corners
                )

                requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'" + parentItems!![position].name + "'"
                requireView().findViewById<TextView>(R.id.tv_title_tip).text = parentItems!![position].name.toString()
                requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.VISIBLE)

                // Rebuilt on every open, so children of a previously opened parent don't remain.
                childDatas = ArrayList()
                childDatasAll = ArrayList()

                val strJson = parentItems!![position].childJson
                // An empty or null childJson leaves both child lists empty, so the empty view is
                // shown.
                if (strJson == null || strJson.length == 0) {
                } else {
                    val listType = object : TypeToken<List<FileItem>>() {
                    }.type

                    val datas = Gson().fromJson<MutableList<FileItem>>(
                        parentItems!![position].childJson,
                        listType
                    )
                    // Example: a childJson with 2 folders and 3 files gives childDatas a size of 2
                    // and childDatasAll a size of 5.
                    for (i in datas.indices) {
                        if (datas[i].isFolder) {
                            childDatas.add(datas[i])
                        }
                    }
                    childDatasAll = datas
                }
                if (childDatas != null && childDatas.size > 0) {
                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                    requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                    requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
                }

                adapter!!.setList(childDatas)
            } else if (level == 1) {
                childIndex = position
                level = 2

                // Creating folders is disabled at level 2, so FolderNameCallback only ever sees
                // level 0 or 1.
                requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(false)
                requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(
                    R.drawable.btn_dialog_corners
                )
                // Example: parent "A", child "B" and type 2 give the title 文档移动至'A>B'.
                requireView().findViewById<TextView>(R.id.tv_title).text = "文档"+(if(type==2)"移动" else "保存")+"至'" + parentItems!![parentIndex].name +">"+ childDatas!![childIndex].name + "'"
                requireView().findViewById<TextView>(R.id.tv_title_tip).text = parentItems!![parentIndex].name.toString()
                requireView().findViewById<TextView>(R.id.tv_child_title_tip).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_child_title_tip).text = childDatas[position].name.toString()
                requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_title_tip).setVisibility(View.VISIBLE)

                // At level 2 the list and the empty view are both hidden. The selected child's
                // contents are collected for onSave but not displayed.
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)

                // Reset on each selection, so entries from an earlier child don't carry over.
                subChildDatas = ArrayList()

                var strJson: String?
                strJson = childDatas!![position].childJson
                if (strJson == null || strJson.length == 0) {
                } else {
                    val listType = object : TypeToken<List<FileItem>>() {
                    }.type
                    val childsJson: String = childDatas!![position].childJson!!
                    val datas = Gson().fromJson<MutableList<FileItem>>(
                        childsJson,
                        listType
                    )
                    for (i in datas.indices) {
                        subChildDatas.add(datas[i])
                    }
                }
            } else {
                // For any other level, the list is hidden and the empty view is shown.
                requireView().findViewById<TextView>(R.id.tv_new_create).setEnabled(false)
                requireView().findViewById<TextView>(R.id.tv_new_create).setBackgroundResource(
                    R.drawable.btn_dialog_corners
                )
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.VISIBLE)
            }
        })
    }

    /**
     * fileList is replaced with a new MutableLiveData before the query and is observed with this
     * dialog as the lifecycle owner.
     */
    fun loadData() {
        if (mContext is DocumentPhotoActivity) {
            viewModel.fileList = MutableLiveData()
            viewModel.queryFileList()

            viewModel.fileList.observe(this
            ) { items ->
                if (items != null) {
                    datas = items

                    for (i in datas!!.indices) {
                        if (datas!![i].isFolder) {
                            // Folders are appended without clearing parentItems first, so callers
                            // must reset it beforehand, as initViews and FolderNameCallback do.
                            parentItems!!.add(datas!![i])
                        }
                    }
                    adapter!!.setList(parentItems!!)
                    if (parentItems != null && parentItems!!.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.lt_empty).setVisibility(View.GONE)

                        // The adapter is attached only when at least one folder exists. With no
                        // folders, the visibility of the list and the empty view is left
                        // unchanged.
                        requireView().findViewById<RecyclerView>(R.id.ry_save_index).setAdapter(adapter)
                    }
                }
            }
        }
    }
}
