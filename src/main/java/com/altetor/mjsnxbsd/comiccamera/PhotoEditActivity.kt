/*
 * Shows and edits the image list of one stored file record, which is either the record itself or
 * an entry nested one or two levels deep inside its fileDaoBeans JSON. bindViewModel asks the view
 * model for the record by the intent's "id", and the currentFile observer finds the matching entry
 * for the depth given in photo.level, setting the indices, editType and currentTitle. Image and
 * title changes are written into that entry and serialized outward into pendingApkItem, which is
 * saved through updateFile. The matching keyEvent string then sets the "isrefresh" flag. The
 * bottom buttons run their actions through BannerHelper.runAfterCheck, and saving to storage goes
 * through a permission request before saveToLocal.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.app.userprofile.PhotoItem
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.ui.adapter.ImageChooseAdapter
import com.ui.adapter.ImageListAdapter
import com.ui.adapter.SelectableImageAdapter
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.ScanProgressDialog
import com.eldenex.dialog.SaveOptionDialog
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.R
import java.io.File
import java.lang.reflect.Type
import app.core.helper.ClickDelegate
import app.core.helper.FileUtils
import app.core.helper.ImmersiveHelper
import app.core.helper.MmkvUtils
import app.core.helper.ToastUtils
import app.core.share.util.ShareUtil
import app.file.dao.FileItem
import app.permission.util.BannerHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhotoEditActivity : BaseVmActivity<CameraViewModel>() {

    /**
     * Filled from the intent's "id" extra in initCore. The lookup in bindViewModel reads that
     * extra directly and does not use this field.
     */
    var photoId = 0
    // 层级：0 为当前文件，1 为子级，2 为二级子级
    var editMode = 0
    /**
     * The contentType of the resolved record or nested entry. canAddImages allows adding for 0,
     * allows it for 1 only with a listed category, and refuses any other value.
     */
    var editType = 0

    /**
     * Created once by showLoadingDialog and then reused. It is dismissed when the record arrives
     * and again when an image update is confirmed.
     */
    var dialog: ScanProgressDialog? = null
    var saveDialog: SaveOptionDialog? = null
    /**
     * Parcelable from the "photos" extra. Its paths list is what the grid shows, and it is also
     * the source for the add limit, for saving to storage and for persisting the image list.
     */
    var photo: Photo? = null
    /**
     * The cardType of the resolved record or entry. canAddImages compares it against a fixed set
     * of category names.
     */
    var currentTitle: String? = null

    // 核心字段
    var childDataIndex = 0
    /**
     * Position in childTwoDatas of the edited entry. It is only read when editMode is 2.
     */
    var childTwoDataIndex = 0
    // 1 保存为 PDF，2 保存为图片
    var saveType = 0
    var exportType = 0
    /**
     * The top-level record from currentFile. Every save writes this whole object back, so an edit
     * to a nested entry only persists after it has been serialized into this object's
     * fileDaoBeans.
     */
    var pendingApkItem = FileItem()
    /**
     * Decoded from pendingApkItem.fileDaoBeans and kept after the lookup. This lets onItemsChanged
     * and updateName change the matched entry and serialize the list again.
     */
    var childDatas: MutableList<FileItem> = ArrayList()
    /**
     * The nested list decoded from a childDatas entry's fileDaoBeans. When a match is found, it
     * holds the list that contains the edited entry.
     */
    var childTwoDatas: MutableList<FileItem> = ArrayList()

    // 列表和适配器
    var items: MutableList<PhotoItem> = ArrayList()
    val imageAdapter: SelectableImageAdapter by lazy { SelectableImageAdapter(this) }
    val listAdapter: ImageListAdapter by lazy { ImageListAdapter(this) }
    val chooseAdapter: ImageChooseAdapter by lazy { ImageChooseAdapter(this) }
    var chooseList: MutableList<PhotoItem> = ArrayList()
    var selectSize = 0
    /**
     * Read live from pendingApkItem, so the value follows each record that currentFile delivers.
     */
    val contentType get() = pendingApkItem.contentType
    val cardType get() = pendingApkItem.cardType
    /**
     * Maps a view id to the view already found. findCachedViewById fills it.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun getLayoutId(): Int = R.layout.activity_photo_edit

    override fun createViewModel(): CameraViewModel =
        getViewModel()

    override fun initCore(savedInstanceState: Bundle?) {
        // Sets "isFirst2" on every creation of this screen. onPause sets the separate "isFirst"
        // flag.
        MmkvUtils.putBoolean("isFirst2", true)

        val topLayout = findCachedViewById(R.id.rl_top) as RelativeLayout
        ImmersiveHelper.attach(this, topLayout)
        (findCachedViewById(R.id.iv_back) as ImageView).setImageResource(R.mipmap.ic_back_white)

        (findCachedViewById(R.id.iv_back) as ImageView).setOnClickListener { finish() }
        (findCachedViewById(R.id.tv_right) as TextView).text = "批量"
        (findCachedViewById(R.id.ry_photo) as RecyclerView).adapter = listAdapter

        // photoId is the record key (bindViewModel runs first and reads the same extra), and
        // photo supplies the depth, title and image paths.
        intent?.let { intent ->
            photo = intent.getParcelableExtra<Photo>("photos")
            photoId = intent.getIntExtra("id", 0)

            photo?.let { photo ->
                editMode = photo.level
                (findCachedViewById(R.id.tv_title) as TextView).text = photo.title

                val images = photo.paths
                // Adapter data is replaced only when the path list is non-empty. A null or empty
                // list leaves the adapter with its initial contents.
                if (images != null && images.isNotEmpty()) {
                    listAdapter.setNewInstance(photo.paths)
                }
            }
        }

        // 批量
        (findCachedViewById(R.id.tv_right) as TextView).setOnClickListener {
            // Batch mode is entered through runAfterCheck. tv_left leaves it again through
            // updateLayout.
            BannerHelper.runAfterCheck(this, BatchToggle(this))
        }
        (findCachedViewById(R.id.tv_left) as TextView).setOnClickListener { updateLayout() }

        // 删除
        val tvDelete = findCachedViewById(R.id.tv_delete) as TextView
        // Each of the four bottom buttons is bound through ClickDelegate. Each one passes an
        // action object built with this activity to BannerHelper.runAfterCheck instead of acting
        // directly.
        ClickDelegate.bind(tvDelete, object : ClickDelegate.ClickDelegate {
            override fun onClick() {
                BannerHelper.runAfterCheck(this@PhotoEditActivity, PhotoDeleteAction(this@PhotoEditActivity))
            }
        })

        // 编辑
        val tvEdit = findCachedViewById(R.id.tv_edit) as TextView
        ClickDelegate.bind(tvEdit, object : ClickDelegate.ClickDelegate {
            override fun onClick() {
                BannerHelper.runAfterCheck(this@PhotoEditActivity, LaunchEditor(this@PhotoEditActivity))
            }
        })

        // 添加
        val tvAdd = findCachedViewById(R.id.tv_add) as TextView
        ClickDelegate.bind(tvAdd, object : ClickDelegate.ClickDelegate {
            override fun onClick() {
                BannerHelper.runAfterCheck(this@PhotoEditActivity, AddPhotoTask(this@PhotoEditActivity))
            }
        })

        // 分享
        val tvShare = findCachedViewById(R.id.tv_share) as TextView
        ClickDelegate.bind(tvShare, object : ClickDelegate.ClickDelegate {
            override fun onClick() {
                BannerHelper.runAfterCheck(this@PhotoEditActivity, PickerDialogTask(this@PhotoEditActivity))
            }
        })

        // Places the banner into the fl_container_complte frame.
        BannerHelper.showBanner(
            this,
            findCachedViewById(R.id.fl_container_complte) as FrameLayout
        )
    }

    override fun initEvent() {}

    /**
     * The loading dialog is shown before queryFile so that it covers the lookup. Both branches of
     * the observer dismiss it. A null record means the file is gone, so the screen shows a toast
     * and closes.
     */
    override fun bindViewModel() {
        val cameraViewModel = mViewModel
        showLoadingDialog()
        mViewModel.queryFile(intent.getIntExtra("id", 0))
        cameraViewModel.currentFile.observe(this, Observer { bean ->
            if (bean != null) {
                // Replaced on every emission, so later saves write back the latest loaded record.
                pendingApkItem = bean
                // editMode is taken from photo.level and picks the depth of the edited record: 0 is
                // the loaded item itself, 1 is an entry in its fileDaoBeans JSON, and 2 is an
                // entry nested one level further.
                when (editMode) {
                    0 -> {
                        editType = bean.contentType
                        currentTitle = pendingApkItem.cardType
                    }
                    1 -> {
                        // The TypeToken keeps the element type at runtime, so Gson builds FileItem
                        // objects instead of generic maps.
                        val listType: Type = object : TypeToken<List<FileItem>>() {}.type
                        val gson = Gson()
                        val json = pendingApkItem.fileDaoBeans
                        // Null or empty JSON gives an empty list, and then the search loop below
                        // is skipped.
                        childDatas = if (!json.isNullOrEmpty()) {
                            gson.fromJson<MutableList<FileItem>>(pendingApkItem.fileDaoBeans, listType)
                        } else {
                            ArrayList()
                        }
                        // Entries are matched on photo.id. If nothing matches, childDataIndex,
                        // editType and currentTitle keep their earlier values.
                        if (childDatas.size > 0) {
                            val size = childDatas.size
                            for (i in 0 until size) {
                                val id = childDatas[i].id
                                val fileId = photo!!.id
                                if (id != null && id == fileId) {
                                    childDataIndex = i
                                    editType = childDatas[i].contentType
                                    currentTitle = childDatas[i].cardType
                                    break
                                }
                            }
                        }
                    }
                    2 -> {
                        val gson = Gson()
                        val listType: Type = object : TypeToken<List<FileItem>>() {}.type
                        val json = pendingApkItem.fileDaoBeans
                        childDatas = if (!json.isNullOrEmpty()) {
                            gson.fromJson<MutableList<FileItem>>(pendingApkItem.fileDaoBeans, listType)
                        } else {
                            ArrayList()
                        }
                        if (childDatas.size > 0) {
                            val size = childDatas.size
                            // The outer label lets break@outer leave both loops at the first
                            // match. If two outer entries both hold the id, the earlier outer
                            // index wins.
                            outer@ for (i in 0 until size) {
                                val childJson = childDatas[i].fileDaoBeans
                                if (!childJson.isNullOrEmpty()) {
                                    // Replaced only when this entry has nested JSON to decode.
                                    childTwoDatas = gson.fromJson<MutableList<FileItem>>(childDatas[i].fileDaoBeans, listType)
                                }
                                if (childTwoDatas.size > 0) {
                                    val childSize = childTwoDatas.size
                                    for (j in 0 until childSize) {
                                        val id = childTwoDatas[j].id
                                        val fileId = photo!!.id
                                        if (id != null && id == fileId) {
                                            // Both indices are stored so that the save paths can
                                            // reach the entry again: childDatas[i] and then
                                            // childTwoDatas[j].
                                            childDataIndex = i
                                            childTwoDataIndex = j
                                            editType = childTwoDatas[j].contentType
                                            currentTitle = childTwoDatas[j].cardType
                                            break@outer
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The add button is shown only while canAddImages() allows more images for the
                // resolved type and category.
                if (canAddImages()) {
                    (findCachedViewById(R.id.tv_add) as TextView).visibility = View.VISIBLE
                } else {
                    (findCachedViewById(R.id.tv_add) as TextView).visibility = View.GONE
                }
                dialog?.dismiss()
            } else {
                dialog?.dismiss()
                ToastUtils.showLong("当前文件已被删除")
                finish()
            }
        })
    }

    /**
     * Stores the full path list as a JSON array at the resolved depth and serializes it outward
     * before saving. Example at depth 2 with childDataIndex 1 and childTwoDataIndex 0: the images
     * go into childTwoDatas[0], that list goes into childDatas[1].fileDaoBeans, and childDatas
     * goes into pendingApkItem.fileDaoBeans. The size checks skip the save when an index is
     * outside its list, for example at depth 1 when childDatas is empty.
     */
    fun onItemsChanged(images: List<String>) {
        when (editMode) {
            0 -> {
                pendingApkItem.images = Gson().toJson(images)
                saveChildData(pendingApkItem)
            }
            1 -> {
                if (childDatas.size > childDataIndex) {
                    childDatas[childDataIndex].images = Gson().toJson(images)
                    pendingApkItem.fileDaoBeans = Gson().toJson(childDatas)
                    saveChildData(pendingApkItem)
                }
            }
            2 -> {
                if (childTwoDatas.size > childTwoDataIndex && childDatas.size > childDataIndex) {
                    childTwoDatas[childTwoDataIndex].images = Gson().toJson(images)
                    childDatas[childDataIndex].fileDaoBeans = Gson().toJson(childTwoDatas)
                    pendingApkItem.fileDaoBeans = Gson().toJson(childDatas)
                    saveChildData(pendingApkItem)
                }
            }
        }
    }

    /**
     * The key passed to updateFile comes back through keyEvent. Only "complate_update_images" sets
     * the refresh flag, dismisses the loading dialog and redraws imageAdapter.
     */
    fun saveChildData(pendingApkItem: FileItem) {
        mViewModel.updateFile(pendingApkItem, "complate_update_images")
        mViewModel.keyEvent.observe(this, Observer {
            if (it == "complate_update_images") {
                MmkvUtils.putBoolean("isrefresh", true)
                dialog?.dismiss()
                imageAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Renames the record at the resolved depth, using the same outward serialization as
     * onItemsChanged. At depth 0 the title is set on pendingApkItem itself. The header and
     * photo.title change only after keyEvent reports "complate_update_name".
     */
    fun updateName(name: String) {
        when (editMode) {
            0 -> {
                pendingApkItem.title = name
                mViewModel.updateFile(pendingApkItem, "complate_update_name")
                mViewModel.keyEvent.observe(this, Observer {
                    if (it == "complate_update_name") {
                        MmkvUtils.putBoolean("isrefresh", true)
                        photo!!.title = name
                        (findCachedViewById(R.id.tv_title) as TextView).text = name
                    }
                })
            }
            1 -> {
                if (childDatas.size > childDataIndex) {
                    childDatas[childDataIndex].title = name
                    pendingApkItem.fileDaoBeans = Gson().toJson(childDatas)
                    mViewModel.updateFile(pendingApkItem, "complate_update_name")
                    mViewModel.keyEvent.observe(this, Observer {
                        if (it == "complate_update_name") {
                            MmkvUtils.putBoolean("isrefresh", true)
                            photo!!.title = name
                            (findCachedViewById(R.id.tv_title) as TextView).text = name
                        }
                    })
                }
            }
            2 -> {
                if (childTwoDatas.size > childTwoDataIndex && childDatas.size > childDataIndex) {
                    childTwoDatas[childTwoDataIndex].title = name
                    childDatas[childDataIndex].fileDaoBeans = Gson().toJson(childTwoDatas)
                    pendingApkItem.fileDaoBeans = Gson().toJson(childDatas)
                    mViewModel.updateFile(pendingApkItem, "complate_update_name")
                    mViewModel.keyEvent.observe(this, Observer {
                        if (it == "complate_update_name") {
                            MmkvUtils.putBoolean("isrefresh", true)
                            photo!!.title = name
                            (findCachedViewById(R.id.tv_title) as TextView).text = name
                        }
                    })
                }
            }
        }
    }

    /**
     * Builds the dialog on first use and keeps it in the field. Later calls show the same instance
     * again.
     */
    fun showLoadingDialog() {
        if (dialog == null) {
            dialog = ScanProgressDialog(this, 1)
        }
        dialog!!.showWithBackStack(supportFragmentManager)
    }

    /**
     * Three results are handled. 600/601 appends the returned paths, 1008/1009 replaces the whole
     * list, and 1001 retries the save once storage permission is granted. In both image branches
     * the loading dialog shown here is dismissed by saveChildData's keyEvent observer.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            if (requestCode == 600 && resultCode == 601) {
                data?.let { intent ->
                    val returned = intent.getParcelableExtra<Photo>("photos")

                    val targetPaths = photo!!.paths!!
                    val sourcePaths = returned?.paths!!

                    // Returned paths are added after the existing ones, so the current order is
                    // kept. Example: 18 existing plus 2 returned gives 20, which hides the add
                    // button below.
                    targetPaths.addAll(sourcePaths)

                    listAdapter.notifyDataSetChanged()

                    val current = photo
                    if (current != null) {
                        showLoadingDialog()
                        // A fresh list is passed to onItemsChanged, filled from photo.paths in
                        // their current order.
                        val images = ArrayList<String>()
                        val size = current.paths!!.size
                        for (i in 0 until size) {
                            images.add(current.paths!![i])
                        }
                        onItemsChanged(images)
                        // When the list reaches 20 images the add button is hidden. This matches
                        // the cap checked in canAddImages().
                        if (images.size == 20) {
                            (findCachedViewById(R.id.tv_add) as TextView).visibility = View.GONE
                        }
                    }
                }
            }

            if (requestCode == 1008 && resultCode == 1009) {
                data?.let { intent ->
                    val returned = intent.getParcelableExtra<Photo>("photos")
                    // photo.paths is given a new empty list, which is filled only with the
                    // returned paths. Earlier images are therefore dropped, and the adapter is
                    // pointed at the new list.
                    photo!!.paths = mutableListOf()
                    val targetPaths = photo!!.paths!!
                    targetPaths.addAll(returned?.paths!!)
                    listAdapter.setNewInstance(photo!!.paths)

                    val current = photo
                    if (current != null) {
                        showLoadingDialog()
                        val images = ArrayList<String>()
                        val size = current.paths!!.size
                        for (i in 0 until size) {
                            images.add(current.paths!![i])
                        }
                        onItemsChanged(images)
                    }
                }
            }

            if (requestCode == 1001) {
                // Request code 1001 is the one requestSave passes to the permission request.
                BannerHelper.runIfGranted { saveToLocal() }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Sets the "isFirst" flag each time the screen goes to the background.
        MmkvUtils.putBoolean("isFirst", true)
    }

    // 是否还能继续添加图片（最多 20 张）
    fun canAddImages(): Boolean {
        // Example: editType 1 with a currentTitle outside the five names returns false even with 3
        // images. editType 0 with 19 paths returns true, and with 20 paths returns false.
        return when (editType) {
            1 -> currentTitle != null && when (currentTitle) {
                "卡证", "护照", "户口本", "银行卡", "驾驶证" -> photo!!.paths!!.size < 20
                else -> false
            }
            0 -> photo!!.paths!!.size < 20
            else -> false
        }
    }

    @SuppressLint("CheckResult")
    fun requestSave(type: Int) {
        // The type is kept in a field because saveToLocal reads it. It may run later from
        // onActivityResult, after the permission screen returns.
        saveType = type
        // Request code 1001 ties this request to the 1001 branch of onActivityResult.
        BannerHelper.requestPermissions(this, BannerHelper.storagePermissions(), 0, 1001) {
            saveToLocal()
        }
    }

    fun saveToLocal() {
        // Type 1 adds every path to one PDF, named by the current time in milliseconds. The
        // success toast appears only after the last image, and only if the file exists by then.
        // Any saveType other than 1 or 2 does nothing.
        if (saveType == 1) {
            val dir = FileUtils.getRootDir().path + "/" + resources.getString(R.string.app_name)
            val file = File(dir + "/" + System.currentTimeMillis() + ".pdf")
            val size = photo!!.paths!!.size
            for (i in 0 until size) {
                ShareUtil.addImage(photo!!.paths!![i], file.absolutePath)
                if (i == photo!!.paths!!.size - 1 && file.exists()) {
                    ToastUtils.showLong("保存本地成功")
                }
            }
        } else if (saveType == 2) {
            // Type 2 copies every image as a separate PNG into the same app-named folder, then
            // registers it with MediaStore and broadcasts a media scan for it.
            val dir = FileUtils.getRootDir().path + "/" + resources.getString(R.string.app_name)
            val size = photo!!.paths!!.size
            for (i in 0 until size) {
                // The folder is checked and created before each copy, so the first copy has
                // somewhere to go.
                if (!File(dir).exists()) {
                    File(dir).mkdirs()
                }
                // The loop index is added to the timestamp, so images saved within the same
                // millisecond still get different names, for example 1700_0.png and 1700_1.png.
                val file = File(dir, System.currentTimeMillis().toString() + "_" + i + ".png")
                BannerHelper.copyFile(photo!!.paths!![i], file.absolutePath)
                val values = ContentValues()
                values.put("_data", file.absolutePath)
                values.put("mime_type", "image/commic")
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                sendBroadcast(
                    Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse("file://" + file.absolutePath)
                    )
                )
            }
            ToastUtils.showLong("保存成功")
        }
    }

    /**
     * Brings back the normal, non-batch header and body. The back icon and title show again, the
     * right label returns to the batch text, the bottom bar shows, delete and the choose list are
     * hidden, and the main grid is shown.
     */
    fun updateLayout() {
        (findCachedViewById(R.id.tv_left) as TextView).text = ""
        (findCachedViewById(R.id.tv_left) as TextView).visibility = View.GONE
        (findCachedViewById(R.id.iv_back) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.tv_title) as TextView).text = photo!!.title
        (findCachedViewById(R.id.tv_right) as TextView).text = "批量"
        (findCachedViewById(R.id.ly_buttom) as LinearLayout).visibility = View.VISIBLE
        (findCachedViewById(R.id.tv_delete) as TextView).visibility = View.GONE
        (findCachedViewById(R.id.ry_photo_choose) as RecyclerView).visibility = View.GONE
        (findCachedViewById(R.id.rly_photo) as RelativeLayout).visibility = View.VISIBLE
    }

    // 批量删除后恢复
    fun resetSelection() {
        // A new list replaces the selection instead of clearing the old one in place.
        chooseList = ArrayList()
        selectSize = 0
        updateLayout()
    }

    fun findCachedViewById(id: Int): View? {
        // On a cache hit the stored view is returned. On a miss findViewById is called, and only a
        // non-null result is cached, so an id that is not found is looked up again on the next
        // call.
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
