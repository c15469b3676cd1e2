/*
 * Shows a scanned multi-page document passed in the intent, and lets the user rename it, choose
 * where it is stored, copy its pages to a public folder, share it, or save it as a file record.
 * SaveFolderDialog's callback fills groupDatas, childDatas, childDatasAll and the level and index
 * fields. onCompleteAction later reads those same fields to build a FileItem whose images field
 * holds the page paths as JSON. Saving goes through CameraViewModel's updateFile or insertFile,
 * and observeSave waits on its LiveData to dismiss the progress dialog, set an MMKV flag and move
 * on to PhotoEditActivity. If no location was chosen, groupDatas stays empty and the document is
 * inserted at top level.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.ScanProgressDialog
import com.eldenex.dialog.SaveFolderDialog
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.R
import java.io.File
import app.core.helper.ImmersiveHelper
import app.core.helper.ClickDelegate
import app.core.helper.ToastUtils
import app.core.helper.FileUtils
import app.core.helper.MmkvUtils
import app.permission.util.BannerHelper
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.InputDialog
import app.file.dao.FileItem
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DocumentPhotoActivity : BaseVmActivity<CameraViewModel>() {
    /**
     * Replaced by the list the dialog hands back; onCompleteAction treats an empty list as meaning
     * no location was chosen.
     */
    private var groupDatas: MutableList<FileItem> = mutableListOf()         // 选择的保存分组项
    /**
     * Refilled in onSave with only the isChild entries of the chosen group, so childIndex indexes
     * into it. onCompleteAction appends to it before serialising it into the group.
     */
    private val childDatas: MutableList<FileItem> = mutableListOf()         // 分组下的子项
    /**
     * Starts as the id selected in the dialog and is replaced by the id emitted after an insert.
     * It is sent to PhotoEditActivity as the "id" extra.
     */
    private var savedId: Int = 0                                           // 保存后的项目ID

    var photo: Photo? = null                                               // 扫描数据传递信息
    private var isSaved: Boolean = false                                   // 是否已经保存过
    private var finishOnSave: Boolean = false                              // 保存后关闭页面
    private var renameDialog: InputDialog? = null                          // 项目重命名弹框
    private var confirmDialog: ConfirmDialog? = null                       // 返回提示弹框
    var progressDialog: ScanProgressDialog? = null                         // 保存进度弹框
    private var bottomDialog: SaveFolderDialog? = null                     // 选择保存位置弹框窗口
    /**
     * When non-null, a level 1 save serialises this list instead of childDatas into the group, and
     * a level 2 save copies its non-child entries from here.
     */
    private var childDatasAll: MutableList<FileItem>? = mutableListOf()     // 选择对话框中所有子项目数据
    private var childTwoDatasAll: MutableList<FileItem>? = null             // 选择对话框中所有子子项目数据

    private var selectedGroupIndex = 0                                     // 选中的分组位置
    private var parentIndex: Int = 0                                       // 保存位置层级：0文档首页 1分组 2分组下的子项
    private var childIndex: Int = 0                                        // 选中的子项位置
    /**
     * Read from the "cardType" extra and copied onto each saved FileItem; a null value is stored
     * as an empty string.
     */
    var cardType: String? = null
    /**
     * Read from the "contentType" extra, defaulting to 0. The value 5 makes a finished save close
     * this screen without opening PhotoEditActivity.
     */
    private var contentType: Int = 0
    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    override fun bindViewModel() {
    }
    override fun observeData() {
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_document_photo
    }
    /**
     * Reads the extras, shows the first page and the page count, and wires every button. The page
     * load uses paths!![0], so a Photo with a null or empty path list throws here.
     */
    override fun initCore(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        ImmersiveHelper.setup(this, rlTop)

        this.findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_back_white)
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showExitDialog()
        }
        val intent = getIntent()

        if (intent != null) {
            photo = intent.getParcelableExtra<Photo>("photos")
            contentType = intent.getIntExtra("contentType", 0)
            cardType = intent.getStringExtra("cardType")
            if (photo != null) {
                this.findViewById<TextView>(R.id.tv_title).text = photo!!.title

                // 加载第一张图片
                Glide.with(this)
                    .load(photo!!.paths!!.get(0))
                    .into(findViewById<ImageView>(R.id.iv_photo))
                this.findViewById<TextView>(R.id.tv_photo_number).text = "${photo!!.paths!!.size}"
            }


        }
        this.findViewById<TextView>(R.id.tv_title).setOnClickListener {
            showRenameDialog()
        }
        this.findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            showSaveFolderDialog(it)
        }

        // Request code 1001 ties this permission request to onActivityResult, which reruns
        // onSaveAlbum for that same code.
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_save_album), object : ClickDelegate.ClickListener {
            override fun onClick() {
                BannerHelper.requestPermissions(
                    this@DocumentPhotoActivity,
                    BannerHelper.storagePermissions(),
                    0,
                    1001
                ) {
                    onSaveAlbum()
                }
            }
        })
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_share_photo), object : ClickDelegate.ClickListener {
            override fun onClick() {
                BannerHelper.runWithPermission(this@DocumentPhotoActivity) {
                    ShareAction(this@DocumentPhotoActivity)()
                }
            }
        })
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_share_pdf), object : ClickDelegate.ClickListener {
            override fun onClick() {
                BannerHelper.runWithPermission(this@DocumentPhotoActivity) {
                    ExportPdfAction(this@DocumentPhotoActivity)()
                }
            }
        })
        // Complete starts a save only while isSaved is false.
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_complate), object : ClickDelegate.ClickListener {
            @SuppressLint("SuspiciousIndentation")
            override fun onClick() {
                if (!isSaved) {
                    completeSaveAll()
                }
            }
        })


    }

    // 重新读取扫描数据并显示
    fun reload() {
        // Reads the current intent again, but unlike initCore it leaves contentType and cardType
        // unchanged and adds no listeners.
        photo = intent.getParcelableExtra<Photo>("photos")
        if (photo != null) {
            findViewById<TextView>(R.id.tv_title).text = photo!!.title
            Glide.with(this).load(photo!!.paths!!.get(0)).into(findViewById<ImageView>(R.id.iv_photo))
            findViewById<TextView>(R.id.tv_photo_number).text = "${photo!!.paths!!.size}"
        }
    }

    private fun completeSaveAll() {
        BannerHelper.runWithActivity(this) {
            onCompleteAction()
        }
    }

    // 显示重命名对话框
    private fun showRenameDialog() {

        // The default text comes from photo!!.title only when the dialog is first built, so a
        // reused dialog keeps the title it was built with.
        if (renameDialog == null) {
            // 初始化重命名对话框（若已存在则直接复用）
            renameDialog = InputDialog(
                this,
                "重命名",
                "重命名",
                photo!!.title // 默认显示当前项目标题
            )
        }
        // The listener is set again on every open. Null or empty input is ignored, and an accepted
        // name goes into photo.title, which the saved FileItem and the PhotoEditActivity extra
        // both use.
        renameDialog!!.setOnConfirmListener(object : InputDialog.OnConfirmListener {
            override fun onConfirm(content: String?) {
                if (!content.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_title).text = content
                    photo?.title = content
                }
            }
        })


        renameDialog!!.show()
    }

    /**
     * A new SaveFolderDialog is built on every tap, and its listener is attached after showNow.
     */
    private fun showSaveFolderDialog(v: View?) {
        // 展示底部对话框
        bottomDialog = SaveFolderDialog(this, mViewModel)
        bottomDialog!!.showNow(supportFragmentManager, "fileButtomDialog")

        // 保存位置选择回调
        bottomDialog!!.saveListener = (object : SaveFolderDialog.SaveListener {
            override fun onSave(
                selectedId: Int,                 // 选中的项目ID
                groups: MutableList<FileItem>,    // 分组列表
                level: Int,                      // 保存位置层级
                groupIndex: Int,                 // 选中的分组位置
                selectedChildIndex: Int,         // 选中的子项位置
                allChildData: MutableList<FileItem>, // 所有子项目数据
                allChildTwoData: MutableList<FileItem> // 所有子子项目数据
            ) {
                // Stores the whole selection so that onCompleteAction can rebuild the target
                // later; nothing is written to storage here.
                savedId = selectedId
                groupDatas = groups
                parentIndex = level
                selectedGroupIndex = groupIndex
                childIndex = selectedChildIndex
                childDatasAll = allChildData
                childTwoDatasAll = allChildTwoData
                if (parentIndex == 0) { // 保存到文档首页
                    findViewById<TextView>(R.id.tv_save_index).text = "文档首页"
                } else if (parentIndex == 1) { // 保存到分组
                    findViewById<TextView>(R.id.tv_save_index).text = groups[selectedGroupIndex].title.toString()
                } else if (!groups[selectedGroupIndex].fileDaoBeans.isNullOrEmpty()) { // 保存到分组下的子项
                    val listType = object : TypeToken<MutableList<FileItem>>() {}.type
                    // For a group whose JSON holds [A(child), B, C(child)], childDatas becomes [A,
                    // C], and childIndex 1 shows C's title.
                    val allChildDataItem: List<FileItem> = Gson().fromJson(groupDatas[selectedGroupIndex].fileDaoBeans, listType)
                    // Filled afresh from this group, so childIndex points into its own children.
                    childDatas.clear()
                    if (allChildDataItem.size > 0) {
                        for (i in allChildDataItem.indices) {
                            if (allChildDataItem.get(i).isChild) {
                                childDatas.add(allChildDataItem.get(i))
                            }
                        }
                    }
                    findViewById<TextView>(R.id.tv_save_index).text =
                        childDatas[childIndex].title.toString()
                }
            }
        })
    }

    /**
     * Shows the progress dialog, then builds one FileItem for the whole document and writes it at
     * the level chosen in the dialog: top level (0), inside a group (1), or inside a sub-item of a
     * group (2).
     */
    private fun onCompleteAction() {
        if (progressDialog == null) {
            progressDialog = ScanProgressDialog(this)
        }
        progressDialog!!.showWithBackStack(supportFragmentManager)

        updateProgress(0)
        // Set before the save is issued: a save that finishes at once reaches the observers
        // before the calls below return, and they open PhotoEditActivity only once it is true.
        finishOnSave = true
        // When groupDatas is empty, the document is inserted at top level whatever value
        // parentIndex holds.
        if (groupDatas.size > 0) {
            // 根据保存位置层级保存
            when (parentIndex) {
                0 -> saveSingleFiles()
                1 -> {
                    val item = FileItem()
                    item.isChild = false
                    item.title = photo!!.title
                    item.time = System.currentTimeMillis()
                    // photo takes the new item's id and level so that they travel with it to
                    // PhotoEditActivity; the !! requires FileItem to start with a non-null id.
                    photo!!.id = item.id!!
                    item.level = 1
                    photo!!.level = 1
                    item.contentType = contentType
                    item.cardType = cardType ?: ""
                    val images = ArrayList<String>()
                    var mediaCounter = 0
                    // The loop only collects paths and reports progress 1..n of n. For example,
                    // three pages report 1, 2 and 3, all before the database call starts.
                    for (i in photo!!.paths!!.indices) {
                        images.add(photo!!.paths!![i])
                        mediaCounter++
                        updateProgress(mediaCounter)
                    }
                    val gson = Gson()
                    item.images = gson.toJson(images)
                    // The new item is appended to both lists. The group keeps its list as JSON in
                    // fileDaoBeans, and childDatasAll is used whenever it is non-null.
                    childDatas.add(item)
                    childDatasAll?.add(item)
                    val group = groupDatas[selectedGroupIndex]
                    group.fileDaoBeans = gson.toJson(if (childDatasAll != null) childDatasAll else childDatas)
                    updateSave(groupDatas[selectedGroupIndex])
                }
                2 -> {
                    val item = FileItem()
                    item.isChild = false
                    item.title = photo!!.title
                    item.time = System.currentTimeMillis()
                    photo!!.id = item.id!!
                    item.level = 2
                    photo!!.level = 2
                    item.contentType = contentType
                    item.cardType = cardType ?: ""
                    val images = ArrayList<String>()
                    var mediaCounter = 0
                    for (i in photo!!.paths!!.indices) {
                        images.add(photo!!.paths!![i])
                        mediaCounter++
                        updateProgress(mediaCounter)
                    }
                    val gson = Gson()
                    item.images = gson.toJson(images)
                    val listType = object : TypeToken<MutableList<FileItem>>() {}.type
                    var childTwoDatas: MutableList<FileItem> = ArrayList()
                    // The chosen sub-item also keeps its contents as JSON. That JSON is decoded,
                    // or the list starts empty, the new item is appended, and the result is
                    // written back.
                    if (!childDatas[childIndex].fileDaoBeans.isNullOrEmpty()) {
                        childTwoDatas = gson.fromJson<MutableList<FileItem>>(childDatas[childIndex].fileDaoBeans, listType)
                    }
                    childTwoDatas.add(item)
                    // child is the same object held in childDatas, so this write is carried into
                    // the group JSON built below.
                    val child = childDatas[childIndex]
                    child.fileDaoBeans = gson.toJson(childTwoDatas)
                    // 补回分组下的非子项数据
                    if (childDatasAll != null) {
                        // childDatas held only isChild entries, so the other entries are appended
                        // from childDatasAll. The group list is rebuilt with sub-items first and
                        // the remaining entries after them.
                        for (i in 0 until childDatasAll!!.size) {
                            if (!childDatasAll!![i].isChild) {
                                childDatas.add(childDatasAll!![i])
                            }
                        }
                    }
                    val group = groupDatas[selectedGroupIndex]
                    group.fileDaoBeans = gson.toJson(childDatas)
                    updateSave(groupDatas[selectedGroupIndex])
                }
            }
        } else {
            saveSingleFiles()
        }

    }
    /**
     * Inserts the document as a new top-level record at level 0, with its page paths stored as a
     * JSON array in images.
     */
    private fun saveSingleFiles() {
        val item = FileItem()
        item.isChild = false
        item.title = photo!!.title
        item.time = System.currentTimeMillis()
        photo!!.id = item.id!!
        photo!!.level = 0
        item.level = 0
        item.contentType = contentType
        item.cardType = cardType ?: ""
        val images = ArrayList<String>()
        var mediaCounter = 0
        for (i in photo!!.paths!!.indices) {
            images.add(photo!!.paths!![i])
            mediaCounter++
            updateProgress(mediaCounter)
        }
        item.images = Gson().toJson(images)
        insertSave(item)
    }

    /**
     * Writes the changed group back and waits for keyEvent to report the result.
     */
    private fun updateSave(item: FileItem) {
        mViewModel.updateFile(item, "save_update")
        observeSave("save_update")
    }

    // 保存单独项目到历史记录
    private fun insertSave(item: FileItem) {
        // Inserts a new record and waits for updateTime to deliver its id.
        mViewModel.insertFile(item, "save_id_insert")
        observeSave("save_id_insert")
    }

    /**
     * Each call adds observers to both LiveData, and the captured event decides which one acts:
     * keyEvent for updates, updateTime for inserts. A LiveData also delivers a value it already
     * holds to a new observer, so a result left from an earlier save can arrive immediately.
     */
    private fun observeSave(event: String) {
        mViewModel.keyEvent.observe(this, Observer { result ->
            if (event == "save_update") {
                // Sets "isrefresh" in MMKV before the progress dialog is dismissed and the screen
                // is left.
                MmkvUtils.putBoolean("isrefresh", true)
                progressDialog?.dismiss()
                if (finishOnSave) {
                    if (contentType != 5) {
                        startActivity(Intent(this@DocumentPhotoActivity, PhotoEditActivity::class.java)
                            .putExtra("id", savedId)
                            .putExtra("photos", photo))
                    }
                    finish()
                }
            }
        })
        mViewModel.updateTime.observe(this, Observer { id ->
            if (event == "save_id_insert") {
                // The insert path takes the new row's id from updateTime and uses it in place of
                // the id selected in the dialog.
                savedId = id.toInt()
                MmkvUtils.putBoolean("isrefresh", true)
                progressDialog?.dismiss()
                if (finishOnSave) {
                    if (contentType != 5) {
                        startActivity(Intent(this@DocumentPhotoActivity, PhotoEditActivity::class.java)
                            .putExtra("id", savedId)
                            .putExtra("photos", photo))
                    }
                    finish()
                }
            }
        })
    }

    /**
     * Posts to the UI thread and updates the dialog only while it is showing, using the page count
     * as the total. With no dialog, or with a hidden one, the call does nothing.
     */
    fun updateProgress(currentProgress: Int) {
        runOnUiThread {
            progressDialog?.let { dialog ->
                if (dialog.dialog?.isShowing == true) {
                    dialog.updateProgress(currentProgress, photo!!.paths!!.size)
                }
            }
        }
    }
    /**
     * The dialog is built once and reused. Its confirm listener is set again on each call and only
     * finishes the activity, and the content text is set again after show.
     */
    fun showExitDialog() {
        if(confirmDialog==null){
            confirmDialog = ConfirmDialog(
                this,
                "提示",
                "返回将放弃已拍摄页面，确认返回吗？"
            )
        }
        confirmDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onClick() {
                finish()
            }
        })
        confirmDialog!!.show()
        confirmDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")

    }
    /**
     * Only request code 1001, the album permission request, is handled here; resultCode and data
     * are not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 从权限设置页返回后重新保存到相册
        if (requestCode == 1001) {
            BannerHelper.runWhenReady {
                BannerHelper.runWithActivity(this) {
                    onSaveAlbum()
                }
            }
        }
    }
    /**
     * Back presses go through the same confirmation as the back icon instead of closing the screen
     * directly.
     */
    override fun onBackPressed() {
        showExitDialog()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * Copies each page into a folder under the public directory, registers each copy in
     * MediaStore, and asks the media scanner to index it. It does nothing when photo is null.
     */
    private fun onSaveAlbum(){
        if (photo != null) {
            // The folder name is the app_name string resource, appended to FileUtils' public
            // directory path.
            val destDirPath=FileUtils.getPublicDir().path+"/"+  resources.getString(R.string.app_name)

            var mediaScannerCounter = 0
            updateProgress(0)
            for (i in photo!!.paths!!.indices) {
                mediaScannerCounter++
                updateProgress(mediaScannerCounter)
                // The folder check runs for each page, so a folder that is missing at any page is
                // created before the copy.
                if (!File(destDirPath).exists()) {
                    File(destDirPath).mkdirs()
                }
                // Each copy is named by the current time in milliseconds and its page index, so pages
                // copied within the same millisecond don't overwrite each other.
                val fileName = "${System.currentTimeMillis()}_$i.png"
                val newFile = File(destDirPath, fileName)  // 完整路径

                val srcFilePath: String = photo!!.paths!!.get(i)
                BannerHelper.copyFile(srcFilePath, newFile.absolutePath)

                // 写入相册媒体库
                val contentValues = android.content.ContentValues().apply {
                    put(android.provider.MediaStore.Images.Media.DATA, newFile.absolutePath)
                    put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                }
                // The !! makes a null result from insert throw, which ends the loop before the
                // remaining pages and the toast.
                val uri = contentResolver.insert(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )!!

                // 通知系统媒体库更新
                sendBroadcast(Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://${newFile.absolutePath}")
                ))
            }

            // The success toast shows once, after all pages have been processed.
            ToastUtils.showLong("保存成功")
        }
    }


}
