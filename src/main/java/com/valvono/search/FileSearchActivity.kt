/*
 * Searches the file records held by the view model by name and lets the user share, delete, rename
 * or open the matches. initCore wires the views, and onResume, onRefresh and the keyboard search
 * action all call search, which asks the view model for the full list and handles it in
 * onSearchResult. That handler stores the raw top-level list in allItems and flattens matches from
 * up to three levels into items for the adapter. Nested records live only as JSON in a folder's
 * childrenJson, so delete and rename find an item's top-level folder by comparing createTime,
 * patch that JSON and save the folder. Delete results come back through viewModel.keyEvent tags
 * that onDeleteResult consumes.
 */
package com.valvono.search

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.ui.adapter.ScanRecordAdapter
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.ScanProgressDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.R
import com.altetor.mjsnxbsd.comiccamera.PhotoEditActivity
import app.core.helper.PrefsUtil
import app.core.helper.StatusBarUtils
import app.core.helper.ToastUtils
import app.core.share.util.ShareUtil
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.InputDialog
import app.file.dao.FileItem
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import kotlinx.android.synthetic.main.activity_search.*

class FileSearchActivity : BaseVmActivity<CameraViewModel>(), OnRefreshListener {

    // Created on first use; the adapter holds the selection state that the isSelected checks below
    // read from items.
    internal val adapter by lazy {
        ScanRecordAdapter(this)
    }
    // Created on the first delete click and reused afterwards; each click only replaces its
    // confirm listener.
    private var deleteDialog: ConfirmDialog?=null

    // Reused the same way; renameItem resets its title and content before each use.
    private var renameDialog: InputDialog? = null

    // The progress dialog opened by showLoading and dismissed in onDeleteResult.
    private var loadingDialog: ScanProgressDialog? = null
    // The matches now shown in the list; positions from adapter callbacks index into this list,
    // and delete removes entries from it in place.
    internal var items: MutableList<FileItem> = mutableListOf()

    // The unfiltered top-level result of the last query; nested items are found only by decoding
    // each folder's childrenJson from here.
    internal var allItems:List<FileItem> = ArrayList()

    // The term used by search() when it is called with no argument; it starts as the intent extra
    // and is replaced by typed searches.
    private  var keyword:String?=null

    internal val viewModel get() = mViewModel

    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }


    override fun getLayoutId(): Int = R.layout.activity_search

    @SuppressLint("SuspiciousIndentation")
    override fun initData() {

    }

    override fun bindViewModel() {

    }

    // Reads the starting keyword, wires every click and editor listener, and attaches the adapter;
    // the first search itself runs in onResume, which follows this setup.
    override fun initCore(savedInstanceState: Bundle?) {
        PrefsUtil.put<Boolean>("isFirst2",true)
        // getStringExtra returns null when the extra is absent, and search then does nothing until
        // the user types a term.
        intent?.let {
            keyword = intent.getStringExtra("keyword")
        }

        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        StatusBarUtils.setPaddingTop(this, ly_search)
        iv_back.setOnClickListener {
            onBackClick(it)
        }
        tv_cancle.setOnClickListener {
            onCancleClick(it)
        }
        tv_cancel.setOnClickListener {
            onCancelSelectClick(it)
        }
        tv_all_selector.setOnClickListener {
            onSelectClick(it)
        }

        et_search_content.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard search action is consumed (true); any other action returns
                // false and keeps its default handling.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The typed text is stored in this.keyword before search(), so later calls
                    // from onResume and onRefresh search for it again, not the intent keyword.
                    val keyword = v!!.text.toString().trim()
                    // Input is trimmed first, so an entry of only spaces counts as empty and shows
                    // the toast instead of searching.
                    if (keyword.isEmpty()) {
                        ToastUtils.showLong("搜索内容不能为空")
                    } else {
                        this@FileSearchActivity.keyword = keyword
                        search(keyword)
                    }
                    true
                } else {
                    false
                }
            }
        })
        tv_share.setOnClickListener {
            onShareClick(it)

        }
        tv_delete.setOnClickListener {
            onDeleteClick(it)
        }
        tv_rename.setOnClickListener {
            onRenameClick(it)
        }


        rv_document.adapter = adapter
        // Inflated with a null parent, so the empty view gets no layout params from the
        // RecyclerView.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.duod_layout_empty, null)

        adapter.setEmptyView(emptyView)

        // After each checkbox toggle the selected non-folder items are counted: at 2 or more
        // rename is hidden because it works on a single item, and at 0 both action bars are
        // hidden. Example: checking a second file gives size 2 and hides rename; unchecking one
        // gives 1 and shows it again. Selected folders are not counted, so a selection of only
        // folders leaves size at 0.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.item_check -> {
                    adapter.toggle(position)
                    val size = getFileCount()
                    if (size >= 2) {
                        tv_rename.visibility = View.GONE
                    } else {
                        tv_rename.visibility = View.VISIBLE
                    }
                    if (size == 0) {
                        ly_buttom_action.visibility = View.GONE
                        ly_top_file.visibility = View.GONE
                    } else {
                        ly_buttom_action.visibility = View.VISIBLE
                        ly_top_file.visibility = View.VISIBLE

                    }

                }
            }
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
    }

    // Searching again on each resume picks up changes made in the preview or edit screens opened
    // from this list.
    override fun onResume() {
        super.onResume()

        search()
    }

    override fun onPause() {
        super.onPause()
        PrefsUtil.put<Boolean>("isFirst",true)

    }

    // finishRefresh is called right after search returns, not when the query result arrives, and
    // any open selection bars are hidden.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        search()

        sry_content.finishRefresh()
        ly_buttom_action.visibility=View.GONE
        ly_top_file.visibility = View.GONE
    }

    // The dialog is built once with the argument 1 and shown again on later calls.
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ScanProgressDialog(this, 1)
        }
        loadingDialog!!.showWithBackStack(supportFragmentManager)
    }

    private fun onBackClick(view: View) {
        finish()

    }

    /**
     * 分享选中的文件
     */
    private fun onShareClick(view: View) {
        // Each selected item's pathsJson is a JSON array of path strings; every path becomes a
        // File, so one record can add several files. Unselected items and items with no paths add
        // nothing, and an empty list is still handed to ShareUtil.
        val files = mutableListOf<File>()
        if (items.isNotEmpty()) {
            for (i in items.indices) {
                if (items[i].isSelected()) {
                    if (!items[i].pathsJson.isNullOrEmpty()) {
                        val type = object : TypeToken<List<String>>() {}.type
                        val paths = Gson().fromJson<List<String>>(items[i].pathsJson, type)
                        for (path in paths) {
                            files.add(File(path))
                        }
                    }
                }
            }
        }
        ShareUtil.shareImageFiles(this, files)
        // Clearing the selection and hiding both bars returns the screen to browse mode once the
        // share has started.
        adapter.selectAll(false)
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE
    }

    /**
     * 批量删除
     */
    private fun onDeleteClick(view: View) {// 显示对话框
        // Deletion starts only from the dialog's confirm callback; the content and title are set
        // again after show.
        val dialog = deleteDialog ?: ConfirmDialog(this, "温馨提示", "确定删除该文件吗？", true).also {
            deleteDialog = it
        }
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onClick() {
                if (items.isNotEmpty()) {
                    showLoading()
                    // The loop walks from the end so removeAt(k) never moves an index not yet
                    // visited. Example: with 3 items and indices 0 and 2 selected, 2 is removed
                    // first and index 0 still points at the same item.
                    for (k in items.size - 1 downTo 0) {
                        if (items[k].isSelected()) {
                            if (!items[k].pathsJson.isNullOrEmpty()) {
                                if (k == items.size - 1) {
                                    showLoading()
                                }
                                // Level 0 is a stored record, so it is deleted directly; levels 1
                                // and 2 exist only inside a top-level folder's childrenJson and
                                // are removed by rewriting that JSON. Items at any other level
                                // stay in the list.
                                if (items[k].level == 0) {
                                    viewModel.deleteFile(items[k],"search_deleta_fifle")
                                    items.removeAt(k)
                                } else if (items[k].level == 1) {
                                    var removed: Boolean = false
                                    val gson = Gson()
                                    val type = object : TypeToken<MutableList<FileItem>>() {}.type
                                    // Every top-level folder is scanned, and continue@loop skips
                                    // to the next folder after one match, so each folder holding a
                                    // child with that createTime loses one matching entry and is
                                    // saved once.
                                    loop@ for (i in  allItems.indices) {
                                        if (allItems[i].isFolder()) {
                                            if (!allItems[i].childrenJson.isNullOrEmpty()) {
                                                val childDatas = gson.fromJson<MutableList<FileItem>>(
                                                    allItems[i].childrenJson,
                                                    type
                                                )
                                                for (e in childDatas.size - 1 downTo 0) {
                                                    Log.v(
                                                        "测试",
                                                        "childDatas : " + childDatas.size + "  d :" + e + "-----datas:" + items.size + "  i" + k
                                                    )
                                                    if (childDatas[e].createTime
                                                        == items[k].createTime
                                                    ) {
                                                        // The decoded list is changed and serialized back
                                                        // into the folder's childrenJson before updateFile,
                                                        // so the saved folder no longer holds the child.
                                                        childDatas.removeAt(e)
                                                        val strJson = Gson().toJson(childDatas)
                                                        allItems[i].childrenJson = strJson
                                                        viewModel.updateFile(allItems[i],"search_udapte_fifle")
                                                        removed = true
                                                        continue@loop
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The row is dropped from items only when some folder's JSON
                                    // actually held it; otherwise it stays listed.
                                    if (removed) {
                                        items.removeAt(k)
                                    }
                                } else if (items[k].level == 2) {
                                    var removed: Boolean = false
                                    val gson = Gson()

                                    val type = object : com.google.gson.reflect.TypeToken<MutableList<FileItem>>() {}.type

                                    for (i in  allItems.indices) {
                                        if (allItems[i].isFolder()) {
                                            if (!allItems[i].childrenJson.isNullOrEmpty()) {
                                                val childDatas =
                                                    gson.fromJson<MutableList<FileItem>>(
                                                        allItems[i].childrenJson,
                                                        type
                                                    )
                                                // For a grandchild, each child folder's childrenJson
                                                // is decoded, the match removed, and the JSON
                                                // rewritten at both levels; d is an element of
                                                // childDatas, so serializing childDatas includes d's
                                                // new JSON.
                                                childLoop@ for (d in childDatas) {
                                                    if (d.isFolder()) {
                                                        if (!d.childrenJson.isNullOrEmpty()) {
                                                            val secondDatas =
                                                                gson.fromJson<MutableList<FileItem>>(
                                                                    d.childrenJson,
                                                                    type
                                                                )
                                                            for (e in secondDatas.size - 1 downTo 0) {
                                                                if (secondDatas[e].createTime == items[k].createTime) {
                                                                    secondDatas.removeAt(e)
                                                                    d.childrenJson = gson.toJson(secondDatas)
                                                                    allItems[i].childrenJson = gson.toJson(childDatas)
                                                                    viewModel.updateFile(
                                                                        allItems[i],
                                                                        "search_udapte_fifle"
                                                                    )
                                                                    removed = true
                                                                    // continue@childLoop moves on to the next child
                                                                    // folder of the same top-level folder, so matches
                                                                    // inside other child folders are also removed and
                                                                    // saved.
                                                                    continue@childLoop
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (removed) {
                                        items.removeAt(k)
                                    }
                                }
                                // Results of the deleteFile and updateFile calls come back as tags
                                // on keyEvent, and onDeleteResult reacts to them; this line runs
                                // once for each selected item that has paths.
                                viewModel.keyEvent.observe(this@FileSearchActivity) {
                                    onDeleteResult(it)
                                }

                            }
                        }
                    }
                }
            }

        })
        dialog.show()
        dialog.setContent("确定删除该文件吗？")
        dialog.setTitleText("温馨提示")


    }

    // A null event does nothing. Any non-null event hides both bars and closes the progress
    // dialog, but only the two delete and update tags set the "isrefresh" preference and redraw
    // the list from the already trimmed items.
    private fun onDeleteResult(data:String?) {
        data?.let {
            when (data) {
                "search_deleta_fifle",
                "search_udapte_fifle"  -> {
                    PrefsUtil.put<Boolean>("isrefresh",true)

                    adapter.notifyDataSetChanged()

                }

            }
            ly_top_file.visibility =View.GONE
            ly_buttom_action.visibility = View.GONE
            loadingDialog?.dismiss()
        }

    }


    // Selects every row, then hides rename when more than one selected non-folder item results;
    // unlike the checkbox path it never shows rename again or changes the action bars.
    private fun onSelectClick(
        view: View
    ) {
        adapter.selectAll(true)
        var count = 0
        for (item in items) {
            if (item.isSelected() && !item.isFolder()) {
                count++
            }
        }
        if (count > 1) {
            tv_rename.visibility = View.GONE

        }

    }

    private fun onCancleClick(
        view: View
    ) {
        finish()

    }

    /**
     * 取消选择
     */
    private fun onCancelSelectClick(view: View) {
        ly_top_file.visibility = View.GONE
        ly_buttom_action.visibility = View.GONE
        adapter.selectAll(false)
    }

    /**
     * item 点击事件
     */



    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        val file = items[position]

        if (file.type == 3 ||
            file.type == 4 ||
            file.type == 6){
            if (!file.pathsJson.isNullOrEmpty()) {
                val photos = mutableListOf<String>()
                val gson = Gson()
                val type = object : TypeToken<MutableList<String>>() {}.type
                val fileList = gson.fromJson<MutableList<String>>(file.pathsJson, type)
                fileList.forEach {
                    photos.add(it)
                }

                // The preview Photo always passes 0 where the edit branch passes the item's level.
                val photo = Photo(
                    photos,
                    getType(file.type!!),
                    file.name,
                    file.description,
                    0,
                    file.createTime!!
                )
                startActivity(
                    Intent(
                        this,
                        PhotoPreviewActivity::class.java
                    ).putExtra("photos", photo)
                )
            }

        } else {
            if (!file.pathsJson.isNullOrEmpty()) {

                val photos = mutableListOf<String>()
                val gson = Gson()
                val type = object : TypeToken<MutableList<String>>() {}.type
                val fileList = gson.fromJson<MutableList<String>>(file.pathsJson, type)
                fileList.forEach {
                    photos.add(it)
                }

                // Resolved from allItems, so a nested item is opened with its top-level folder's
                // id and its own level.
                val id = getParentId(file)

                val photo =
                    Photo(
                        photos,
                        getType(file.type!!),
                        file.name,
                        file.description,
                        file.level,
                        file.createTime!!
                    )
                startActivity(
                    Intent(
                        this,
                        PhotoEditActivity::class.java
                    ).putExtra("id", id)
                        .putExtra("photos", photo)
                )
            }
        }

        // this.adapter is needed because the parameter named adapter hides the field here.
        this.adapter.selectAll(false)
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE


    }

    /**
     * 获取父级
     */
    private fun getParentId(file: FileItem): Int {
        var id = 0
        if (file.level == 0) {
            id = file.id!!
        } else if (file.level == 1) {
            val gson = Gson()
            val type = object : TypeToken<MutableList<FileItem>>() {}.type
            for (folder in allItems) {
                if (folder.isFolder()) {
                    if (!folder.childrenJson.isNullOrEmpty()) {
                        val childDatas: MutableList<FileItem> =
                            gson.fromJson(folder.childrenJson, type)
                        if (childDatas.isNotEmpty()) {
                            // Walking the reversed list does not change the result, because the
                            // loop stops at the first createTime match.
                            loop@ for (data in childDatas.reversed()) {
                                if (data.createTime == file.createTime) {
                                    id = folder.id!!
                                    break@loop
                                }
                            }
                        }

                    }
                }
            }
        } else if (file.level == 2) {
            val gson = Gson()
            val type = object : TypeToken<MutableList<FileItem>>() {}.type
            for (folder in  allItems) {
                if (folder.isFolder()) {
                    if (!folder.childrenJson.isNullOrEmpty()) {
                        val childDatas: MutableList<FileItem> =
                            gson.fromJson(folder.childrenJson, type)
                        for (child in childDatas) {
                            if (child.isFolder()) {
                                if (!child.childrenJson.isNullOrEmpty()) {
                                    val secondDatas: MutableList<FileItem> =
                                        gson.fromJson(child.childrenJson, type)
                                    loop@ for (second in secondDatas.reversed()) {
                                        if (second.createTime == file.createTime) {
                                            // The top-level folder is the one returned, not the
                                            // intermediate folder child.
                                            id = folder.id!!
                                            break@loop
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return id
    }
    // Opens the rename dialog for each selected item with paths; since one dialog is reused and
    // its listener is replaced on each call, only the last selected item is renamed when several
    // are selected. The checkbox logic hides rename at two or more selected files.
    private fun onRenameClick(view: View) {
        val data = items
        if (data.isNotEmpty()) {
            for (i in data.indices) {
                if (data[i].isSelected()) {
                    if (!data[i].pathsJson.isNullOrEmpty()) {
                        renameItem(i,"renmae_search_fifle")


                    }

                }
            }
        }

    }
    // Builds the confirm handler for the item at index; index must still be valid in items when
    // the user confirms. The activity parameter is not used inside.
    private fun renameListener(action: String,activity : FileSearchActivity,index:Int): InputDialog.OnConfirmListener {
        return object: InputDialog.OnConfirmListener{
            override fun onConfirm(name: String?) {
                // A null or empty name leaves everything unchanged; otherwise the in-memory item
                // gets the new name and description before anything is saved.
                if (!name.isNullOrEmpty()) {
                    items[index].name = name
                    items[index].description = name
                    // A level 0 item is saved under the caller's action tag, while nested changes
                    // are saved by updating the top-level folder under the update tag instead.
                    if (items[index].level == 0) {
                        viewModel.updateFile(
                            items[index],action
                        )
                    } else if (items[index].level == 1) {
                        val gson = Gson()

                        val type = object : TypeToken<MutableList<FileItem>>() {}.type

                        // Only the first folder whose children hold the createTime is renamed and
                        // saved; break@loop ends the whole search there.
                        loop@ for (i in 0 until allItems.size) {
                            if (allItems[i].isFolder()) {
                                if (!allItems[i].childrenJson.isNullOrEmpty()) {
                                    val childDatas = gson.fromJson<MutableList<FileItem>>(
                                        allItems[i].childrenJson,
                                        type
                                    )
                                    for (e in childDatas.indices) {
                                        if (childDatas[e].createTime == items[index].createTime) {
                                            childDatas[e].name = name
                                            childDatas[e].description = name
                                            val strJson = gson.toJson(childDatas)
                                            allItems[i].childrenJson = strJson
                                            viewModel.updateFile(
                                                allItems[i],
                                                "search_udapte_fifle"
                                            )
                                            break@loop
                                        }
                                    }


                                }
                            }
                        }
                    } else if (items[index].level == 2) {

                        val gson = Gson()

                        val type = object : TypeToken<MutableList<FileItem>>() {}.type

                        loop@ for (i in 0 until allItems.size) {
                            if (allItems[i].isFolder()) {
                                if (!allItems[i].childrenJson.isNullOrEmpty()) {
                                    val childDatas = gson.fromJson<MutableList<FileItem>>(
                                        allItems[i].childrenJson,
                                        type
                                    )
                                    for (d in childDatas) {
                                        if (d.isFolder()) {
                                            if (!d.childrenJson.isNullOrEmpty()) {
                                                val secondDatas =
                                                    gson.fromJson<MutableList<FileItem>>(
                                                        d.childrenJson,
                                                        type
                                                    )
                                                // The grandchild is renamed in the decoded list and
                                                // the new JSON is written to its child folder and
                                                // then to the top-level folder; that order is needed
                                                // so the outer JSON contains the inner change.
                                                for (e in secondDatas.indices) {
                                                    if (secondDatas[e].createTime == items[index].createTime) {
                                                        secondDatas[e].name = name
                                                        secondDatas[e].description = name
                                                        d.childrenJson = gson.toJson(secondDatas)
                                                        childDatas[childDatas.indexOf(d)] = d
                                                        allItems[i].childrenJson =
                                                            gson.toJson(childDatas)
                                                        viewModel.updateFile(
                                                            allItems[i],
                                                            "search_udapte_fifle"
                                                        )
                                                        break@loop
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog is created once with the item's current name, and setData refreshes the title and
    // content after show, so later renames start from the right name.
    private fun renameItem(index:Int,action:String) {
        // 显示重命名对话框
        val dialog = renameDialog ?: InputDialog(this@FileSearchActivity , "重命名", content = items[index].name).also {
            renameDialog = it
        }
        dialog.setOnConfirmListener(
            renameListener(
                action,this,index
            )
        )
        dialog.show()
        dialog.setData("重命名", content = items[index].name)
    }
    // Counts selected items that are not folders; the checkbox handler uses it to decide whether
    // rename and the action bars are shown.
    private fun getFileCount(): Int {
        var count = 0
        for (item in items) {
            if (item.isSelected() && !item.isFolder()) {
                count++
            }
        }
        return count
    }

    /**
     * 搜索查询
     */
    internal  fun search(keyword: String?=this.keyword) {
        if (!keyword.isNullOrEmpty()) {
            viewModel.queryFileList()
            viewModel.fileList.observe(this) {
                onSearchResult(keyword,it)
            }
        }

    }

    // Null data is ignored. A non-null list replaces allItems and starts a new items list; an
    // empty list skips filtering but still sets an empty adapter list, which shows the empty view.
    private fun onSearchResult(keyword: String?,data:List<FileItem>?) {
        data?.let {
            allItems = data
            items = mutableListOf()
            if (data.isNotEmpty()) {
                val gson = Gson()
                val type = object : TypeToken<MutableList<FileItem>>() {}.type

                // A top-level non-folder whose name contains the keyword is kept. Anything else, a
                // folder or a file that does not match, has its childrenJson decoded if present,
                // and the same test runs one level down. Example: keyword "abc" keeps a file named
                // "abc1" inside a folder but not the folder itself.
                data.forEach{
                    if (!it.isFolder() &&  it.name.contains(keyword.orEmpty())) {
                        items.add(it)
                    } else {
                        if (!it.childrenJson.isNullOrEmpty()) {
                            val childDatas = gson.fromJson<MutableList<FileItem>>(
                                it.childrenJson,
                                type
                            )
                            childDatas.forEach {
                                if (!it.isFolder() && it.name.contains(keyword.orEmpty())) {
                                    items.add(it)
                                } else {
                                    if (!it.childrenJson.isNullOrEmpty()) {
                                        val secondDatas = gson.fromJson<MutableList<FileItem>>(
                                            it.childrenJson,
                                            type
                                        )
                                        // At the deepest level only the name is tested, so a
                                        // grandchild folder with a matching name is listed too.
                                        secondDatas.forEach {
                                            if ( it.name.contains(keyword.orEmpty())) {
                                                items.add(it)
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

                // Ends a refresh started from pull-to-refresh once data has arrived; it runs only
                // when the list is not empty.
                sry_content.finishRefresh()
            }
            // The adapter receives the new items list, and later delete and selection code works
            // on that same list.
            adapter.setNewData(items)
        }
    }

    // Maps a record's type code to the label passed on in Photo; codes 0 to 10 have their own
    // label, and any other code falls back to the label used for 0.
    private fun getType(type:Int):String{
        when(type){
            0->return "文件扫描"
            1->return "证件扫描"
            2->return "文字识别"
            3->return "红酒识别"
            4->return "添加水印"
            5->return "格式转换"
            6->return "拍照翻译"
            7->return "营业执照核验"
            8->return "地标识别"
            9->return "车型识别"
            10->return "印章识别"
            else->return "文件扫描"
        }
    }


}
