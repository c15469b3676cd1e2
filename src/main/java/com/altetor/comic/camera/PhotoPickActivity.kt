/*
 * Lets the user choose one photo from the device's image store, or take one with the camera, and
 * then opens the next screen chosen by the integer "type" extra. initCore reads the extras and
 * builds a four-column grid over items. queryImages fills items with a leading entry followed by
 * every existing jpg, png, jpeg or bmp file, in reverse query order. Selection is kept in three
 * places that must change together: checkedStates, selectedImages and the adapter's own selection.
 * A camera result re-registers the file, selects position 1 and reloads after a delay, and the
 * confirm button reaches goNext only through BannerHelper.runAfterCheck.
 */
package com.altetor.comic.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.share.media.model.ImageItem
import app.cartoon.volcengine.dialog.AgeSelectDialog
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import app.permission.util.BannerHelper
import com.altetor.mjsnxbsd.base.BaseActivity
import com.altetor.mjsnxbsd.cartoon.CartoonSaveActivity
import com.altetor.mjsnxbsd.cartoon.PictureComposeActivity
import com.altetor.mjsnxbsd.cartoon.PictureComposeActivity2
import com.altetor.mjsnxbsd.cartoon.PictureEditActivity
import com.altetor.mjsnxbsd.cartoon.PictureEditActivity2
import com.altetor.mjsnxbsd.cartoon.PictureResultActivity
import com.zj.magnifier.moremultiple.R
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Locale

class PhotoPickActivity:BaseActivity() {
    /**
     * Read from the "type" extra in initCore and defaulting to 1. It is passed to GalleryAdapter,
     * picks goNext's branch and is forwarded as the "type" extra.
     */
    var pickType = 1
        private set

    /**
     * Backing list shared with galleryAdapter and rebuilt by queryImages. Index 0 is the leading
     * non-photo entry, so the positions used in checkedStates and notifyItemChanged are positions
     * in this list.
     */
    private val items = ArrayList<ImageItem>()
    private lateinit var galleryAdapter : GalleryAdapter
    /**
     * Set from the "isCameraToGallery" extra. When true, "111" is posted on EventBus on shoot taps
     * and after each goNext branch except 4 and 7.
     */
    var isCameraToGallery = false
    /**
     * Created on the first type-4 goNext and reused afterwards, with its listener replaced on
     * every call.
     */
    private var ageDialog: AgeSelectDialog? = null

    /** 选中状态 key=索引 value=是否选中 */
    val checkedStates = mutableMapOf<Int, Boolean>()

    // 副图列表（类型 7 时使用）
    val secondaryImages = mutableListOf<String>()

    /**
     * Shared by launchCamera and the check in onActivityResult, so only camera results are handled
     * there.
     */
    private val pickRequestCode = 1

    /**
     * Acts only on an OK result from the camera request that carries an "imageUri" string extra.
     * Any other result leaves the selection untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            val imageUri = data.getStringExtra("imageUri")
            if (imageUri != null) {
                //通知图库扫描更新
                if(Build.MANUFACTURER.uppercase(Locale.getDefault())=="OPPO"&& Build.VERSION.SDK_INT>28){//10以上的OPPO需要特殊处理
                }else if(Build.MANUFACTURER.uppercase(Locale.getDefault())=="XIAOMI"&& Build.VERSION.SDK_INT>28){//10以上的XIAOMI需要特殊处理
                }else{
                    // The path is stored under DATA. Exceptions are swallowed so that a failed
                    // insert still lets the scan broadcast, the reload and the reselection below
                    // run.
                    try { //把文件插入到系统图库
                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, imageUri)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    } catch (e: Exception) {
                    }
                }

                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imageUri")
                    )
                )

                // The reload waits one second, while the selection below is applied at once rather
                // than after the reload.
                Handler().postDelayed({
                    loadImages()
                }, 1000)
                // All selection state is cleared so the camera photo becomes the only choice.
                galleryAdapter.clearSelection()
                checkedStates.clear()
                secondaryImages.clear()
                selectedImages.clear()
                // 把返回的图片当作新的选中图（位置 1）展示
                checkedStates[1] = true
                // For type 7 the photo waits in secondaryImages and selectedImages stays empty.
                // goNext therefore shows a toast until another photo is picked, and then it sends
                // both.
                if(pickType==7){
                    secondaryImages.add(imageUri)
                    galleryAdapter.setSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                }else{
                    selectedImages.add(imageUri)
                    galleryAdapter.setSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步"
                }

                // Only position 1 is redrawn here.
                galleryAdapter.notifyItemChanged(1)
            }
        }
    }

    /** 选中的图片路径列表，最多只取第一张 */
    val selectedImages = mutableListOf<String>()
    /**
     * Binds the banner into fl_container, makes the close icon finish the activity and routes the
     * confirm button through ClickDelegate and BannerHelper.runAfterCheck, whose callback is the
     * only caller of goNext.
     */
    override fun initView() {
        BannerHelper.bindBanner(this,findViewById<FrameLayout>(R.id.fl_container))
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        ClickDelegate.bindClick(findViewById<TextView>(R.id.tv_sure)) {
            BannerHelper.runAfterCheck(this@PhotoPickActivity) {
                goNext()
            }
        }

    }
    /**
     * Queries all columns of external images with no filter or sort order. It keeps a row only
     * when the text after its last dot matches one of four extensions, ignoring case, and the file
     * exists. The returned list is discarded by loadImages.
     */
    fun queryImages(context: Context): List<String>? {
        items.clear()
        // Inserted before any photo so that photos start at position 1.
        items.add(ImageItem(4))
        val result: MutableList<String> = ArrayList()
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
        )
        // When this returns early, items holds only the leading entry and the adapter is not
        // notified.
        if (cursor == null || cursor.count <= 0) return null
        while (cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The suffix is everything after the last dot, so "/dir/a.b.jpg" gives "jpg". A path
            // with no dot yields the whole path.
            val suffix = path.substring(path.lastIndexOf(".") + 1, path.length)
            if (suffix.lowercase(Locale.getDefault()) == "jpg"
                || suffix.lowercase(Locale.getDefault()) == "png"
                || suffix.lowercase(Locale.getDefault()) == "jpeg"
                || suffix.lowercase(Locale.getDefault()) == "bmp"
            ) {
                // Entries still indexed whose file is gone are skipped.
                if (File(path).exists()) result.add(path)
            }
        }
        // Query rows a, b, c become items [leading, c, b, a].
        for (path in result.reversed()) {
            items.add(ImageItem(path, 1))
        }
        // A full refresh is needed because the whole list was rebuilt.
        galleryAdapter.notifyDataSetChanged()
        return result
    }



    /**
     * Called from initCore and one second after a camera result.
     */
    @SuppressLint("CheckResult")
    fun loadImages() {
        queryImages(this)
    }

    /**
     * Exposes the adapter that initCore creates. It must not be called before initCore, because
     * the lateinit field is unset until then.
     */
    fun getGalleryAdapter(): GalleryAdapter = galleryAdapter

    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        BannerHelper.requestPermissions(
            context = this,
            permissions = BannerHelper.cameraPermissions(),
            requestCode = 2
        ){
            launchCamera()
        }
    }

    /**
     * Starts ComicCameraActivity with "isTake" set to true. Its result returns through
     * onActivityResult under pickRequestCode.
     */
    fun launchCamera() {
        var intent = Intent(this, ComicCameraActivity::class.java)
        intent.putExtra("isTake",true)
        startActivityForResult(intent, pickRequestCode)
    }

    override fun initCore(savedInstanceState: Bundle?) {
        ImmersiveHelper.applyTo(this, findViewById<LinearLayout>(R.id.rl))
        ImmersiveHelper.enable(this)

        // These extras are read before the adapter is built, because pickType is a constructor
        // argument of GalleryAdapter.
        pickType = intent.getIntExtra("type", 1)
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery",false)
        val manager = GridLayoutManager(this,4).apply {
            orientation = RecyclerView.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = manager
        // Without an item animator, the selection refreshes redraw without animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        galleryAdapter = GalleryAdapter(this,items,pickType)
        findViewById<RecyclerView>(R.id.rv).adapter = galleryAdapter
        loadImages()
        galleryAdapter.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            // Of the grid's 4 columns, view type 2 spans 3 and every other type spans 1. A type-2
            // item and a type-1 item therefore fill one row together.
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int) = when (viewType) {
                1 -> 1
                2 -> 3

                else -> 1
            }
        })
        galleryAdapter.setOnItemChildClickListener itemClick@{ adapter, view, position ->
            val  bean = adapter.data[position] as ImageItem
            when (view.id) {
                R.id.item_shoot -> {
                    // The flag is only posted to EventBus here. The permission request runs in
                    // either case.
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                    requestCameraPermission()
                }

                // Keeps single selection: tapping an unselected photo replaces any selection, and
                // tapping the selected one clears everything. Selecting 3 then 5 leaves {5: true},
                // and tapping 5 again leaves {}.
                R.id.select_mark -> {
                            // 切换选中状态

                            if (!checkedStates.containsKey(position)) {
                                // 单选：只保留一张
                                checkedStates.clear()
                                galleryAdapter.clearSelection()
                                selectedImages.clear()
                                checkedStates[position] = true
                                // The item's name is the file path that goNext forwards.
                                selectedImages.add(bean.name)
                                galleryAdapter.setSelected(position,true)
                            } else {
                                // 取消选中
                                checkedStates.clear()
                                galleryAdapter.clearSelection()
                                selectedImages.clear()
                                // Deselecting redraws one item. Selecting refreshes everything
                                // below, so the previously marked item is redrawn too.
                                adapter.notifyItemChanged(position) // 刷新单个 item
                                return@itemClick
                            }
                            adapter.notifyDataSetChanged() // 刷新所有 item 的可见状态
                }
                else -> {}
            }

        }

    }

    /**
     * Layout that holds rv, tv_sure, iv_close, rl and fl_container.
     */
    override fun getLayoutId(): Int {
        return R.layout.pick_image_dialog
    }


    fun goNext(){
        // Each branch passes selectedImages[0] as "imageUri" (type 7 adds the second photo).
        if (selectedImages.size > 0) {
            // A pickType not listed below does nothing, with no toast and no navigation.
            when(pickType)  {
                2,3,6,11,12,23,25 -> {
                    val intent = Intent(this, PictureResultActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedImages[0])
                    startActivity(intent)
                    finish()
                    // Runs after finish(), which does not end this method, so the post still
                    // happens.
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }
                5,9 ->{
                    val intent = Intent(this, PictureComposeActivity2::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedImages[0])
                    startActivity(intent)
                    finish()
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }
                13 ->{
                    val intent = Intent(this, PictureEditActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedImages[0])
                    startActivity(intent)
                    finish()
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }
                10 ->{
                    val intent = Intent(this, PictureComposeActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedImages[0])
                    startActivity(intent)
                    finish()
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }
                8 ->{
                    val intent = Intent(this, PictureEditActivity2::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedImages[0])
                    startActivity(intent)
                    finish()
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }
                4 -> {
                    if (ageDialog == null) {
                        ageDialog = AgeSelectDialog(this)
                    }
                    // The listener reads selectedImages only when an age is chosen, so it uses
                    // whatever is selected at that moment.
                    ageDialog!!.listener = (object : AgeSelectDialog.OnAgeSelectedListener {
                        override fun onAgeSelected(age: Int) {
                            val intent = Intent(this@PhotoPickActivity, PictureResultActivity::class.java)
                            intent.putExtra("type", pickType)
                            intent.putExtra("imageUri", selectedImages[0])
                            intent.putExtra("target_age", age)
                            startActivity(intent)
                            finish()
                        }
                    })
                    ageDialog!!.show()
                }

                // Face fusion takes two photos: the first (picked, or the selfie the camera put in
                // secondaryImages) waits there, the second goes on as "imageUri_one".
                7 -> {
                    // With pickType 7, the first press with A picked stores A and stays on this
                    // screen. Picking B leaves secondaryImages as it is, so the next press sends
                    // imageUri A and imageUri_one B.
                    if (secondaryImages.isEmpty()) {
                        secondaryImages.add(selectedImages[0])
                        findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                    } else {
                        val intent = Intent(this, PictureResultActivity::class.java)
                        intent.putExtra("type", pickType)
                        intent.putExtra("imageUri", secondaryImages[0])
                        intent.putExtra("imageUri_one", selectedImages[0])
                        startActivity(intent)
                        finish()
                    }
                }

                1 -> {
                    val intent = Intent(this, CartoonSaveActivity::class.java)
                    intent.putExtra("type", pickType)
                    intent.putExtra("imageUri", selectedImages[0])
                    startActivity(intent)
                    finish()
                    if(isCameraToGallery){
                        EventBus.getDefault().post("111")
                    }
                }

            }

        } else {
            // Shown whenever nothing is selected, including during the second type-7 step before a
            // photo is picked.
            ToastUtils.showLong("未选择照片")
        }
    }
}
