/*
 * Shows a list of stored file items in up to three nesting levels, and lets the user open, search,
 * sort, select, share, rename, delete and create folders in it. The root list comes from
 * CameraViewModel.fileList after queryFileList. Deeper lists are not queried; they are parsed from
 * a parent item's childJson, and level, childIndex and childTwoIndex decide which list
 * getCurrentDatas returns. Every change below the root is saved by serializing the child list back
 * into its parent's childJson and updating the root row allDatas[childIndex] through the view
 * model. The view model's keyEvent then reports completion with a string key. The header bars
 * ly_top, ly_search and ly_top_file, and the bottom action bar, are switched by each handler to
 * show normal, search or selection mode.
 */
package com.valvono.search

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.core.helper.ToastUtils
import app.file.dao.FileItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altetor.mjsnxbsd.base.BaseVmFragment
import com.ui.adapter.ScanRecordAdapter
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.FileOptionsDialog
import com.eldenex.dialog.ScanProgressDialog
import com.eldenex.dialog.SortOptionsDialog
import app.permission.util.BannerHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.InputDialog
import app.core.share.util.ShareUtil
import app.permission.util.hideKeyboard
import app.permission.util.showKeyboard
import app.permission.util.toSpelling
import com.eldenex.dialog.BaseDialogFragment
import com.zj.magnifier.moremultiple.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.Comparator

/**
 * Implements OnRefreshListener so that the pull-to-refresh layout set up in initViews calls
 * onRefresh on this fragment.
 */
class FileListFragment : BaseVmFragment<CameraViewModel>(), OnRefreshListener {

    companion object {
        /**
         * Depth values that deleteItems switches on; the rest of the class compares level with the
         * literals 0, 1 and 2, which have the same meaning.
         */
        private const val LEVEL_ROOT = 0
        private const val LEVEL_CHILD = 1
        private const val LEVEL_CHILD_TWO = 2
    }

    /**
     * Short alias for mViewModel, which the base class fills from createViewModel.
     */
    private val viewModel get() = mViewModel

    // 创建文件夹弹窗
    private var createFolderDialog: InputDialog? = null

    private var currentDialog: BaseDialogFragment? = null
    private var confirmDialog: ConfirmDialog? = null
    private var sortOptionsDialog: SortOptionsDialog? = null
    /**
     * Decides where CreateFoldCallback puts a new folder: false appends it to the end of the list,
     * true inserts it at index 0.
     */
    private var isReverseOrder = false
    /**
     * Written together with sortType by SortOptionChosenListener: true for the newest-first and
     * Z-to-A choices, false for the others.
     */
    private var descending = false
    private var hideDelay = false

    /**
     * Created on first use by showProgressDialog and reused after that; onRenameFinished dismisses
     * it.
     */
    internal var progressDialog: ScanProgressDialog? = null
    private var fileDialog: ConfirmDialog? = null
    /**
     * Current depth: 0 is the root list, 1 is the inside of a root folder, and 2 is a group inside
     * that folder; getCurrentDatas picks the list by this value.
     */
    internal var level: Int = 0
    /**
     * Sort code read by updateListByMode (see its KDoc for the meaning of 0 to 7); onRefresh
     * resets it to 0.
     */
    private var sortType: Int = 0

    private var sortState: ConfirmDialog? = null
    /**
     * Position in allDatas of the opened root folder; edits at levels 1 and 2 are saved into this
     * row's childJson.
     */
    internal var childIndex = 0
    /**
     * Position in childDatas of the group whose childJson holds childTwoDatas at level 2.
     */
    private var childTwoIndex = 0
    private var moreMenu: FileOptionsDialog? = null
    /**
     * Built once with the name of the first item renamed; showRenameDialog refreshes its content
     * through setData on every later call.
     */
    private var renameDialog: InputDialog ?= null
    private var isLoading: Boolean = false
    private var isFirstLoad: Boolean = true

    /**
     * Reads two preference flags and clears each before acting on it, so each action runs once per
     * time the flag is set. isFirst2 shows the banner, and initViews sets that flag again each
     * time the views are set up. isrefresh triggers a full reset and reload.
     */
    override fun onResume() {
        super.onResume()
        if (PrefsUtil.getBoolean("isFirst2")) {
            PrefsUtil.put("isFirst2", false)
            BannerHelper.show(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
        if (PrefsUtil.getBoolean("isrefresh")) {
            PrefsUtil.put("isrefresh", false)
            resetAll()
        }
    }

    /**
     * Work runs inside the BannerHelper.requestPermission callback. Only the root list is reloaded
     * from the view model; at deeper levels the spinner is just stopped, because those lists come
     * from JSON. The UI also leaves any selection or search mode.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        BannerHelper.requestPermission(requireActivity()) {
            isLoading = true
            sortType = 0
            if (level == 0) {
                loadFiles()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
            }
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        }
    }

    /**
     * Loads the same full list as a refresh; no paging state is kept.
     */
    fun onLoadMore() {
        loadFiles()
    }

    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    /**
     * Uses the fragment as lifecycle owner and sends each emitted list to onFileListLoaded.
     * loadFiles calls this right after queryFileList.
     */
    fun bindViewModel() {
        viewModel.fileList.observe(this) { list -> onFileListLoaded(list) }
    }

    @SuppressLint("MissingInflatedId")
    override fun initViews() {
        // Sets the flag that onResume reads, so the banner is shown on the resume that follows
        // view setup.
        PrefsUtil.put("isFirst2", true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        // All three header bars get the same immersive adjustment, because the handlers swap which
        // one is visible.
        ImmersiveHelper.adjust(requireActivity(), requireView().findViewById(R.id.ly_top))
        ImmersiveHelper.adjust(requireActivity(), requireView().findViewById(R.id.ly_top_file))
        ImmersiveHelper.adjust(requireActivity(), requireView().findViewById(R.id.ly_search))

        // 取消
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }
        // 选择
        requireView().findViewById<TextView>(R.id.tv_all_selector).setOnClickListener { onSelectAllClick(it) }
        // 返回上一层
        requireView().findViewById<TextView>(R.id.tv_back_level).setOnClickListener { onBackLevelClick(it) }
        // 搜索
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener { onSearchClick(it) }
        // 搜索取消
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener { onSearchCancelClick(it) }
        // 搜索编辑监听
        requireView().findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Only the IME search action is handled. Non-empty trimmed text opens
            // FileSearchActivity with request code 300 and a keyword extra, then resetAll returns
            // to the root. Blank text only shows a toast, but the action is still consumed by
            // returning true.
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (view!!.text.toString().trim().isNotEmpty()) {
                        startActivityForResult(Intent(requireActivity(), FileSearchActivity::class.java).putExtra("keyword", view.text.toString().trim()), 300)
                        resetAll()
                    } else {
                        ToastUtils.showLong("搜索内容不能为空")
                    }
                    return true
                } else {
                    return false
                }
            }
        })

        // 分享
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener { onShareClick(it) }
        // 删除
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener { onDeleteClick(it) }
        // 重命名
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener { onRenameClick(it) }

        // The adapter is created lazily on this first access, so the fragment must be attached to
        // an activity by now.
        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = adapter

        // Inflated without a parent; the adapter shows this view while the bound list is empty.
        val empty = LayoutInflater.from(requireActivity()).inflate(R.layout.duod_layout_empty, null)
        adapter.setEmptyView(empty)

        // One child-click handler serves two views in each row: iv_more opens the per-item options
        // menu, and item_check toggles selection and updates the headers.
        adapter.setOnItemChildClickListener() { adapter, view, position ->
            if (view.id == R.id.iv_more) {
                // The menu is built once with the first tapped item's name and size. Later taps
                // reuse it and call setTitleAndSize, and the listener is reassigned on every tap
                // so that its captured position is the row just tapped.
                if (moreMenu == null) {
                    moreMenu = FileOptionsDialog(requireActivity(), getCurrentDatas()[position].name, getCurrentDatas()[position].size)
                }
                moreMenu!!.listener = object : FileOptionsDialog.FileOptionListener {
                    override fun onOptionSelected(option: Int) {
                        when (option) {
                            FileOptionsDialog.POSITION_SHARE -> {
                                // Shares the file at the item's stored path.
                                ShareUtil.shareFile(requireActivity(), File(getCurrentDatas()[position].path))
                            }

                            FileOptionsDialog.POSITION_RENAME -> {
                                // The type string chooses the progress and UI handling in
                                // showRenameDialog and is also the keyEvent key that
                                // onRenameFinished waits for.
                                if (getCurrentDatas()[position].isFolder) {
                                    showRenameDialog(position, "renmae_fold")
                                } else {
                                    showRenameDialog(position, "renmae_fifle")
                                }
                            }

                            FileOptionsDialog.POSITION_DELETE -> {
                                // A new confirmation dialog is built for each delete, so its
                                // message always names the item tapped.
                                fileDialog = ConfirmDialog(requireActivity(), "删除确认", "是否删除：" + getCurrentDatas().get(position).name)
                                fileDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                    override fun onClick() {
                                        val suiteFile = getCurrentDatas()[position]
                                        moreMenu?.dismiss()
                                        deleteItems(listOf(suiteFile))
                                    }
                                })
                                fileDialog!!.show()
                            }

                        }
                    }
                }
                // showNow commits the dialog synchronously, and the title and size for this row
                // are set right after.
                moreMenu!!.showNow(getChildFragmentManager(), "moreFoldDialog")
                moreMenu!!.setTitleAndSize(getCurrentDatas()[position].name, getCurrentDatas()[position].size)
            }

            // 选择
            if (view.id == R.id.item_check) {
                // Selection is toggled before counting so the count includes this tap. fileCount
                // counts selected items that are not folders.
                this@FileListFragment.adapter.toggle(position)
                var fileCount = 0
                for (i in 0 until getCurrentDatas().size) {
                    if (getCurrentDatas().get(i).isSelected && !getCurrentDatas().get(i).isFolder) {
                        fileCount = fileCount + 1
                    }
                }
                // Rename is hidden when two or more files are selected. For example, three
                // selected files hide it and one shows it; selected folders are not counted.
                requireView().findViewById<TextView>(R.id.tv_rename).visibility =
                    if (fileCount >= 2) View.GONE else View.VISIBLE
                // With no selected files the normal header returns; otherwise the selection header
                // and bottom action bar appear. Selecting only a folder gives fileCount 0, so it
                // does not enter selection mode.
                if (fileCount == 0) {
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
                }
            }

        }

        // A tap on a row either opens a root folder or opens the item through FileRouter; see
        // onItemMoreClick.
        adapter.setOnItemClickListener { adapter, view, position -> onItemMoreClick(adapter, view, position) }


        // The sort icon goes through ClickDelegate, and the sort dialog opens inside the
        // permission callback.
        ClickDelegate.bind(requireView().findViewById<ImageView>(R.id.iv_sort), object: ClickDelegate.SortClickListener {
            override fun onSortClick() {
                BannerHelper.requestPermission(requireActivity()) {
                    SortOptionsAction().invoke()
                }
            }
        })


        // 添加文件夹
        requireView().findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener { onAddFoldClick(it) }
    }

    /**
     * Called by the base class to load the first data; it starts from the root with a fresh list.
     */
    override fun loadData() {
        resetAll()
    }

    /**
     * Root list as delivered by the view model and sorted in onFileListLoaded.
     */
    internal var allDatas: MutableList<FileItem> = arrayListOf()
    /**
     * Alias of whichever of the three lists the current level uses; getCurrentDatas reassigns it
     * on each call.
     */
    private var currentDatas: MutableList<FileItem> = arrayListOf()
    /**
     * Level-1 list, parsed from allDatas[childIndex].childJson when a root folder is opened.
     */
    private var childDatas: MutableList<FileItem> = arrayListOf()
    /**
     * Level-2 list; deleteItems and showRenameDialog save it into
     * childDatas[childTwoIndex].childJson.
     */
    private var childTwoDatas: MutableList<FileItem> = arrayListOf()

    /**
     * Any exception from the query or from registering the observer is dropped, so a failed load
     * leaves the current list and spinner as they are.
     */
    fun loadFiles() {
        try {
            viewModel.queryFileList()
            bindViewModel()
        } catch (e: Exception){}
    }

    /**
     * Clears all navigation state and returns the headers to root mode before reloading. The lists
     * are replaced with new empty ones; the adapter keeps showing its old data until
     * onFileListLoaded binds the new list.
     */
    fun resetAll() {
        isLoading = true
        childDatas = arrayListOf()
        childTwoDatas = arrayListOf()

        level = 0
        childIndex = 0
        childTwoIndex = 0

        currentDatas = arrayListOf()
        allDatas = arrayListOf()
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        loadFiles()
    }

    /**
     * Sorts the current level's list in place by sortType: 0 newest update first, 1 oldest update
     * first, 2 newest creation first, 3 oldest creation first, 4 largest first, 5 smallest first,
     * 6 name A to Z, 7 name Z to A.
     * Any other value leaves the order as it is but still refreshes the adapter.
     */
    fun updateListByMode() {
        when (sortType) {
            0 -> {
                // Ascending by update time and then reversed. For example, times 5, 9 and 7 sort
                // to 5, 7, 9 and end as 9, 7, 5.
                getCurrentDatas().sortWith(compareBy<FileItem> { it.updateTime })
                getCurrentDatas().reverse()
            }
            1 -> {
                getCurrentDatas().sortWith(compareBy<FileItem> { it.updateTime })
            }
            2 -> {
                getCurrentDatas().sortWith(compareBy<FileItem> { it.createTime })
                getCurrentDatas().reverse()
            }
            3 -> {
                getCurrentDatas().sortWith(compareBy<FileItem> { it.createTime })
            }
            4 -> {
                // Largest size first: sizes 3, 10 and 1 become 10, 3, 1. Case 5 reverses this
                // result to 1, 3, 10.
                getCurrentDatas().sortWith(compareByDescending<FileItem> { it.size })
            }
            5 -> {
                getCurrentDatas().sortWith(compareByDescending<FileItem> { it.size })
                getCurrentDatas().reverse()
            }
            6 -> {
                // Orders by the toSpelling form of each title through NameComparator; case 7
                // reverses that comparator.
                getCurrentDatas().sortWith(NameComparator<FileItem>())
            }
            7 -> {
                getCurrentDatas().sortWith(NameComparator<FileItem>().reversed())
            }
        }
        // Runs even when sortType matched no case, so the adapter is always redrawn.
        adapter.notifyDataSetChanged()
    }

    /**
     * Read-only view that goes through getCurrentDatas, so it always follows the current level.
     */
    internal val fileList: MutableList<FileItem> get() = getCurrentDatas()

    // Opening a folder (depth 0) or a group inside it (depth 1) selects it by position.
    internal fun openFolder(position: Int) { childIndex = position }
    /**
     * Like openFolder, these setters only store state; they leave level unchanged and do not
     * refresh the adapter.
     */
    internal fun openGroup(position: Int) { childTwoIndex = position }
    internal fun setFolderItems(list: MutableList<FileItem>) { childDatas = list }
    internal fun setPhotoItems(list: MutableList<FileItem>) { childTwoDatas = list }

    /**
     * The back button shows only below the root, and the normal header is forced visible.
     */
    internal fun updateToolbar() {
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = if (level == 0) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
    }

    /**
     * 获取当前列表
     */
    fun getCurrentDatas(): MutableList<FileItem> {
        // A level outside 0 to 2 keeps the previous alias. Because of the reassignment, calls
        // whose result is ignored elsewhere in the class are there to resync currentDatas.
        when (level) {
            0 -> currentDatas = allDatas
            1 -> currentDatas = childDatas
            2 -> currentDatas = childTwoDatas
        }
        return currentDatas;
    }

    /**
     * Lazy, so it needs an attached activity on first use; initViews is the first to touch it.
     */
    internal val adapter: ScanRecordAdapter by lazy { ScanRecordAdapter(requireActivity()) }

    /**
     * 文件列表加载完成
     */
    private fun onFileListLoaded(list: MutableList<FileItem>?) {
        // A null list is ignored and leaves the refresh spinner running. The new list is sorted
        // newest creation first whatever sortType is; for example, creation times 1, 3 and 2
        // become 3, 2, 1. Any earlier selection is cleared.
        list?.let {
            requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
            allDatas = list
            allDatas.sortWith { o1, o2 -> compareValues(o1.createTime, o2.createTime) }
            allDatas.reverse()
            currentDatas = allDatas
            adapter.setNewData(currentDatas)
            adapter.selectAll(false)
        }

    }

    /**
     * 取消按钮点击监听
     */
    private fun onCancelClick(view: View) {
        // Leaves selection mode and clears every row's selection.
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        adapter.selectAll(false)
    }

    /**
     * 全选按钮点击监听
     */
    private fun onSelectAllClick(view: View) {
        // Selects every row, folders included, then counts selected files. Rename is hidden only
        // when more than one file is selected; otherwise its visibility and the headers stay as
        // they were.
        adapter.selectAll(true)
        var fileCount = 0
        val currentDatas: MutableList<FileItem> = getCurrentDatas()
        if (currentDatas != null && currentDatas.size > 0) {
            for (i in currentDatas.indices) {
                if (currentDatas.get(i).isSelected && !currentDatas.get(i).isFolder) {
                    fileCount = fileCount + 1
                }
            }
        }
        if (fileCount > 1) {
            requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
        }

    }

    /**
     * 返回上一层点击监听
     */
    private fun onBackLevelClick(view: View) {
        // Moves up one level: 2 goes to 1 and 1 goes to 0. At the root the level stays 0, but the
        // headers are still reset. The back button is hidden only on reaching the root.
        when(level) {

            2 -> {
                level = 1
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            }

            1 -> {
                level = 0
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            }
        }
        if (level == 0) {
            requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        }
        if (requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        }
        // The current sort is applied to the new level's list before it is bound; updateListByMode
        // also notifies the adapter once before setNewData.
        updateListByMode()
        adapter.setNewData(getCurrentDatas())
    }

    /**
     * 搜索按钮点击监听
     */
    private fun onSearchClick(view: View) {
        // Switches to the search header, focuses the field, opens the keyboard and clears any
        // selection.
        BannerHelper.requestPermission(requireActivity()) {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.et_search_content).requestFocus()
            requireView().findViewById<EditText>(R.id.et_search_content).showKeyboard()
            adapter.selectAll(false)
        }
    }

    /**
     * 搜索取消点击监听
     */
    private fun onSearchCancelClick(view: View) {
        // Restores the normal header; getCurrentDatas is called only to resync currentDatas before
        // the redraw.
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        getCurrentDatas()
        adapter.notifyDataSetChanged()
    }

    /**
     * 分享按钮点击监听
     */
    private fun onShareClick(view: View) {
        // Shares only the first selected non-folder item in list order; any other selected items
        // are ignored. The UI leaves selection mode whether or not anything was shared.
        BannerHelper.requestPermission(requireActivity()) {
            var chosen: FileItem? = null
            val currentDatas: MutableList<FileItem> = getCurrentDatas()
            if (currentDatas != null && currentDatas.size > 0) {
                for (i in currentDatas.indices) {
                    val item = currentDatas.get(i)
                    if (item.isSelected && !item.isFolder) {
                        chosen = item
                        break
                    }
                }
            }
            if (chosen != null) {
                ShareUtil.shareFile(requireActivity(), File(chosen.getPath()))
            }
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            adapter.selectAll(false)
        }
    }

    /**
     * 删除按钮点击监听
     */
    private fun onDeleteClick(view: View) {
        // Deletion of selected items goes through DeleteConfirmAction and its confirmation dialog.
        BannerHelper.requestPermission(requireActivity()) {
            DeleteConfirmAction().invoke()
        }
    }

    /**
     * 分层级删除逻辑: a root item is deleted as a row, an item inside a folder is removed from the
     * parent's JSON, which is saved on the root item.
     */
    private fun deleteItems(items: List<FileItem>) {
        // Each item is removed from the list of the current level. At level 1 with childIndex 2,
        // the item leaves childDatas, childDatas is written to allDatas[2].childJson, and that
        // root row is updated. At level 2 the JSON is written one step further up first. Every
        // nested delete therefore ends as an update of a single root row.
        for (fileData in items) {
            when (level) {
                LEVEL_ROOT -> {
                    // A root item is a row of its own, so it is deleted through the view model and
                    // removed from allDatas.
                    viewModel.deleteFile(fileData,"complate_deleta_fifle")
                    allDatas.remove(fileData)
                }
                LEVEL_CHILD -> {
                    val gson= Gson()
                    childDatas.remove(fileData)
                    allDatas[childIndex].childJson = gson.toJson(childDatas)
                    viewModel.updateFile(allDatas[childIndex],"complate_udapte_fifle")
                }
                LEVEL_CHILD_TWO -> {
                    val gson= Gson()
                    childTwoDatas.remove(fileData)
                    childDatas[childTwoIndex].childJson = gson.toJson(childTwoDatas)
                    allDatas[childIndex].childJson = gson.toJson(childDatas)
                    viewModel.updateFile(allDatas[childIndex],"complate_udapte_fifle")
                }
            }

            // Either completion key redraws the list, returns the headers to normal mode and hides
            // the bottom action bar.
            viewModel.keyEvent.observe(this@FileListFragment) {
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

    /**
     * 重命名按钮点击监听
     */
    private fun onRenameClick(view: View) {
        // Renames the first selected item in list order, folder or file, using the type string
        // that matches it.
        BannerHelper.requestPermission(requireActivity()) {
            val currentDatas: MutableList<FileItem> = getCurrentDatas()
            if (currentDatas != null && currentDatas.size > 0) {
                for (i in currentDatas.indices) {
                    val file = currentDatas.get(i)
                    if (file.isSelected) {
                        if (file.isFolder) {
                            showRenameDialog(i, "renmae_fold")
                        } else {
                            showRenameDialog(i, "renmae_fifle")
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Creating a folder goes through CreateFolderAction, inside the permission callback.
     */
    private fun onAddFoldClick(view: View) {
        BannerHelper.requestPermission(requireActivity()) {
            CreateFolderAction().invoke()
        }
    }

    /**
     * At the root, tapping a folder goes down to level 1 by parsing its childJson into a new
     * childDatas; a null parse result leaves that list empty. Any other tap (a file at the root,
     * or any item at a deeper level) opens the item through FileRouter, whose callback reloads the
     * list. This handler only goes from the root to level 1.
     */
    private fun onItemMoreClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        BannerHelper.requestPermission(requireActivity()) {
            // At level 0 the adapter shows allDatas, so the tapped position indexes allDatas
            // directly.
            if (level == 0 && allDatas[position].isFolder) {
                childDatas = arrayListOf()
                childTwoDatas = arrayListOf()
                level = 1
                // 子文件以 JSON 形式保存在文件夹条目中
                val children: List<FileItem>? = Gson().fromJson(
                    allDatas[position].childJson,
                    object : TypeToken<List<FileItem>>() {}.type
                )
                if (children != null) {
                    childDatas.addAll(children)
                }
                currentDatas = childDatas
                this.adapter.setNewData(currentDatas)
                // Stored so that later deletes, renames and new folders are saved back into this
                // root row.
                childIndex = position
                // Creating a folder is hidden inside a folder; onBackLevelClick shows the button
                // again.
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            } else {
                val fileItem = getCurrentDatas()[position]

                FileRouter.openFile(this, fileItem) {
                    loadFiles()
                }
            }
        }
    }

    /**
     * Reuses one progress dialog and shows it through showWithBackStack on the child fragment
     * manager.
     */
    fun showProgressDialog(){
        if (progressDialog == null) {
            progressDialog = ScanProgressDialog(requireActivity(), 1)
        }
        progressDialog!!.showWithBackStack(childFragmentManager)
    }

    /**
     * One dialog is reused for every rename. Its confirm listener is replaced on each call, so the
     * position and type are those of the latest call, and setData after show puts the current
     * item's name in it.
     */
    private fun showRenameDialog(postion: Int, renameType: String) {
        if (renameDialog == null) {
            renameDialog = InputDialog(
                requireActivity(), "重命名",
                content = getCurrentDatas().get(postion).name
            )
        }

        renameDialog!!.setOnConfirmListener(object : InputDialog.OnConfirmListener {
            override fun onConfirm(content: String?) {
                // The saved row starts as the opened root folder. At level 0 it becomes the
                // renamed row itself: renaming position 4 at the root updates allDatas[4], while
                // renaming at level 1 with childIndex 2 updates allDatas[2] with the new JSON.
                var index = childIndex
                if (renameType == "renmae_fold") {
                    moreMenu?.dismiss()
                    showProgressDialog()
                } else if (renameType == "renmae_fifle") {
                    // For a file, the progress dialog is shown only when childIndex is 0, and
                    // selection mode is left either way.
                    if (index == 0) {
                        showProgressDialog()
                    }
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                        View.GONE
                    adapter.selectAll(false)
                }

                if (level == 0) {
                    index = postion
                    getCurrentDatas()[postion].name = content//重命名
                    getCurrentDatas()[postion].updateTime = System.currentTimeMillis()
                } else if (level == 1) {
                    getCurrentDatas()[postion].name = content//重命名
                    getCurrentDatas()[postion].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    allDatas[childIndex].childJson = gson.toJson(childDatas)
                } else if (level == 2) {
                    getCurrentDatas()[postion].name = content//重命名
                    getCurrentDatas()[postion].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    childDatas[childTwoIndex].childJson = gson.toJson(childTwoDatas)
                    allDatas[childIndex].childJson = gson.toJson(childDatas)
                }

                // renameType doubles as the keyEvent key that onRenameFinished waits for.
                viewModel.updateFile(allDatas[index], renameType)
                viewModel.keyEvent.observe(this@FileListFragment) {
                    onRenameFinished(postion, it)
                }
            }
        })
        renameDialog!!.show()
        renameDialog!!.setData("重命名", content = getCurrentDatas()[postion].name)
    }

    /**
     * Reacts only to the two rename keys: it dismisses the progress dialog, resyncs the alias and
     * redraws only the renamed row.
     */
    private fun onRenameFinished(position: Int, result: String?) {
        if (result == "renmae_fifle" || result == "renmae_fold") {
            progressDialog?.dismiss()
            getCurrentDatas()
            adapter.notifyItemChanged(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_list
    }

    /**
     * Maps scan type codes 1 to 10 to fixed labels; any other code, including 0 or a negative one,
     * gets the default label.
     */
    internal fun getType(scanType: Int): String {
        return when (scanType) {
            1 -> "证件扫描"
            2 -> "文字识别"
            3 -> "红酒识别"
            4 -> "添加水印"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "营业执照核验"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            else -> "文件扫描"
        }
    }

    // 创建文件夹监听事件
    inner class CreateFoldCallback : InputDialog.OnConfirmListener {
        /**
         * At the root the new folder is inserted as a row and added to the list once updateTime
         * emits, with the emitted id stored as its parent id. At level 1 it lives only inside the
         * root folder's JSON. At level 2 nothing is created.
         */
        @SuppressLint("SuspiciousIndentation")
        override fun onConfirm(content: String?) {
            if (level == 0) {
                val newItem = FileItem()
                newItem.setFolder(true)
                newItem.setTitle(content)
                newItem.setTime(System.currentTimeMillis())
                newItem.setUpdateTime(System.currentTimeMillis())
                newItem.setLevel(0)
                viewModel.insertFile(newItem, "complate_insert_flod")
                viewModel.updateTime.observe(this@FileListFragment) { id ->
                    newItem.setParentId(id.toInt())
                    // The new item goes to the end of the list unless isReverseOrder is set, in
                    // which case it goes to the top.
                    if (!isReverseOrder) {
                        currentDatas.add(newItem)
                    } else {
                        currentDatas.add(0, newItem)
                    }
                    // Resyncs the alias before the redraw so the adapter matches the current
                    // level.
                    getCurrentDatas()
                    adapter.notifyDataSetChanged()
                }
            } else if (level == 1) {
                val newItem = FileItem()
                newItem.setFolder(true)
                newItem.setTitle(content)
                newItem.setTime(System.currentTimeMillis())
                newItem.setUpdateTime(System.currentTimeMillis())
                newItem.setLevel(1)
                if (!isReverseOrder) {
                    childDatas.add(newItem)
                } else {
                    childDatas.add(0, newItem)
                }
                // The whole level-1 list, including the new folder, is serialized and stored on
                // the opened root row.
                val toJson = Gson().toJson(childDatas)
                // childIndex must be a valid index into allDatas here, or this throws.
                allDatas[childIndex].setChildren(toJson)
                viewModel.updateFile(allDatas[childIndex], "complate_update_fold")
                viewModel.keyEvent.observe(this@FileListFragment) { message: String ->
                    this.onFoldUpdated(
                        message
                    )
                }
            }
        }

        /**
         * Redraws only for the key that the level-1 update sent.
         */
        private fun onFoldUpdated(message: String) {
            if (message.equals("complate_update_fold")) {
                getCurrentDatas()
                adapter.notifyDataSetChanged()
            }
        }
    }

    // 排序选项监听
    inner class SortOptionChosenListener : SortOptionsDialog.SortOptionListener {
        /**
         * Maps each radio id in the sort dialog to a sortType and re-sorts at once. No id here
         * maps to the size sorts 4 and 5, and an unknown id changes nothing.
         */
        override fun onOptionSelected(which: Int) {
            when (which) {
                R.id.rv_sort_update -> {
                    sortType = 0
                    descending = true
                    updateListByMode()
                }

                R.id.rv_sort_update_u -> {
                    sortType = 1
                    descending = false
                    updateListByMode()
                }

                R.id.rb_sort_z -> {
                    sortType = 7
                    descending = true
                    updateListByMode()
                }

                R.id.rb_sort_a -> {
                    sortType = 6
                    descending = false
                    updateListByMode()
                }

                R.id.rv_sort_creat -> {
                    sortType = 2
                    descending = true
                    updateListByMode()
                }

                R.id.rv_sort_creat_u -> {
                    sortType = 3
                    descending = false
                    updateListByMode()
                }
            }
        }
    }

    // 批量重命名监听
    inner class RenameCheckedAction : Function0<Unit> {
        /**
         * Tests isChecked rather than isSelected, and calls showRenameDialog for each checked row
         * in order, all on the same shared dialog.
         */
        override fun invoke() {
            if (getCurrentDatas() != null && getCurrentDatas()!!.size > 0) {
                val size = getCurrentDatas()!!.size
                for (i in 0 until size) {
                    if (getCurrentDatas()[i].isChecked) {
                        showRenameDialog(i, "renmae_fifle")
                    }
                }
            }
        }
    }

    // 排序监听事件
    inner class SortOptionsAction : Function0<Unit> {
        /**
         * The dialog is created once, but its listener is set again on every open. setSortType
         * after show marks the current choice.
         */
        override fun invoke() {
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
     * Orders by toSpelling of the title; a non-FileItem argument throws ClassCastException.
     */
    class NameComparator<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues(
                toSpelling((o1 as FileItem).title()),
                toSpelling((o2 as FileItem).title())
            )
        }
    }

    /**
     * Orders by sortKey in the same way as NameComparator, and throws ClassCastException for a
     * non-FileItem argument.
     */
    class SortKeyComparator<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as FileItem).sortKey(), (o2 as FileItem).sortKey())
        }
    }

    /**
     * Checks run in order: a missing dialog ends silently, the keyboard is hidden, then a blank
     * name, a name with filtered characters, or a folder name already used at this level each stop
     * with a toast. With a folder "A" present, "A" is rejected, but a file named "A" does not
     * block it.
     */
    private inner class FolderConfirmListener : InputDialog.OnConfirmListener {

        override fun onConfirm(content: String?) {
            val dialog = createFolderDialog ?: return
            requireView().hideKeyboard()
            if (content.isNullOrBlank()) {
                ToastUtils.showShort("文件名无效")
                return
            }
            // A name containing filtered characters, or equal to an existing folder's name at
            // this level, is rejected with a toast.
            val currentDatas: MutableList<FileItem> = getCurrentDatas()
            if (NameCheck.isFilterContain(content)) {
                ToastUtils.showShort("文件夹名称不支持包含\\/:*?<>|")
                return
            }
            if (currentDatas != null && currentDatas.size > 0) {
                for (i in currentDatas.indices) {
                    val item = currentDatas.get(i)
                    if (item.isFolder && item.name == content) {
                        ToastUtils.showShort("当前存在同名文件夹")
                        return
                    }
                }
            }
            // The dialog closes and the success toast shows as soon as creation is requested,
            // before the view model reports completion.
            dialog.dismiss()
            CreateFoldCallback().onConfirm(content)
            ToastUtils.showLong("文件夹创建成功")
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
                    content = "确定删除该文件吗？"
                )
            }

            confirmDialog!!.apply {
                setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onClick() {
                        // 校验数据集是否为空
                        val fileList = getCurrentDatas()
                        if (fileList.isNullOrEmpty()) return

                        // 从后往前遍历删除选中的文件
                        for (i in fileList.size - 1 downTo 0) {
                            // Walking from the end keeps lower indices valid while deleteItems
                            // removes entries from this same list. For [a, b, c] with b and c
                            // selected, index 2 removes c, then index 1 removes b.
                            val fileData = fileList[i]
                            // 仅删除选中的非文件夹项
                            if (!fileData.isSelected || fileData.isFolder) continue

                            deleteItems(listOf(fileData))
                        }
                        // 处理完所有项后重置选择状态
                        adapter.selectAll(false)
                    }
                })

                // 显示弹窗并设置内容
                apply {
                    // The title and content are set again after show, so the reused dialog shows
                    // this text every time.
                    show()
                    setContent("确定删除该文件吗？")
                    setTitleText("温馨提示")
                }
            }
        }
    }

    /**
     * The dialog is created once; each open gives it a new FolderConfirmListener, and setData
     * after show clears the previous input.
     */
    private inner class CreateFolderAction : () -> Unit {
        override fun invoke() {
            // 延迟初始化创建文件夹弹窗
            if (createFolderDialog == null) {
                createFolderDialog = InputDialog(
                    context = requireActivity(),
                    title = "新建文件夹",
                    hint = "新建文件夹"
                )
            }

            createFolderDialog!!.apply {
                setOnConfirmListener(FolderConfirmListener())
                show()
                setData("新建文件夹","新建文件夹","")
            }
        }
    }






    /**
     * Compares the raw name values directly, without the toSpelling step that NameComparator
     * applies.
     */
    private class FileNameComparator<T> : Comparator<FileItem> {
        override fun compare(a: FileItem, b: FileItem): Int =
            compareValues(a.name, b.name)
    }
}
