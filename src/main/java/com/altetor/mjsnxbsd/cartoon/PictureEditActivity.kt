/*
 * Lets the user turn a photo passed in by intent into one of seven cartoon styles, shows each
 * style on demand, and saves the chosen result to the gallery. initCore wires every style card to
 * set editMode and call loadPreview. loadPreview either shows a bitmap already held in that
 * style's field or calls generateStyle. generateStyle compresses the image with Luban,
 * Base64-encodes it and sends it to VisualApiClient, and setImage decodes the response into the
 * field for the current editMode. showLoading and setLoading open and close the shared
 * loadingDialog around each request, and saveImage picks the bitmap for editMode when the user
 * saves.
 */
package com.altetor.mjsnxbsd.cartoon

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.altetor.mjsnxbsd.base.BaseActivity
import com.bumptech.glide.Glide
import com.zj.magnifier.moremultiple.R
import app.permission.util.BannerHelper
import app.feature.cartoon.volcengine.VisualApiClient
import app.cartoon.volcengine.FileUtils
import app.cartoon.volcengine.Base64Helper
import app.feature.cartoon.volcengine.ResultCallback
import app.cartoon.volcengine.dialog.FailureDialog
import app.cartoon.volcengine.dialog.LoadingDialog
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsCache
import app.core.helper.ToastUtils
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class PictureEditActivity : BaseActivity() {
    /**
     * 选择了哪个类型
     */
    private var selectedType = 1
    /**
     * 选中了哪个编辑模式
     */
    private var editMode = 0
    /**
     * 原图
     */
    private var imageUri: String? = null
    /**
     * One decoded result per style, indexed by editMode 1 to 7 (pixarBitmap for 1 through
     * ukiyoeBitmap for 7). Each stays null until a response for that mode arrives, and is then
     * reused by loadPreview and saveToGallery without a new request.
     */
    private var pixarBitmap: Bitmap? = null
    private var threeDBitmap: Bitmap? = null
    private var angelBitmap: Bitmap? = null
    private var demonBitmap: Bitmap? = null
    private var amCartoonBitmap: Bitmap? = null
    private var bopuBitmap: Bitmap? = null
    private var ukiyoeBitmap: Bitmap? = null

    /**
     * 加载图片的对话框
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Empty: all setup happens in initCore.
     */
    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.activity_picture_edit

    override fun initCore(savedInstanceState: Bundle?) {
        val bbfxLayout = findViewById<View>(R.id.rl_picture_bbfx_all) as RelativeLayout
        ImmersiveHelper.setup(this, bbfxLayout)
        val intent = intent
        if (intent != null) {
            // selectedType defaults to 1 when the extra is missing and is only used as the first
            // argument to VisualApiClient.init. imageUri stays null if its extra is absent and is
            // passed on as is.
            selectedType = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }
        // The main view and the original-image thumbnail both start with the unmodified picture;
        // only the thumbnail has a placeholder.
        Glide.with(this).load(imageUri).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
        Glide.with(this).load(imageUri).placeholder(R.mipmap.ic_picture_placeholder).into(findViewById<View>(R.id.iv_picture_rxtx_yuantu) as ImageView)
        // Start in original mode so resetSelectedViews shows only marker 0.
        editMode = 0
        resetSelectedViews()

        //保存
        val saveView = findViewById<View>(R.id.tv_picture_bbfx_save) as TextView
        // Saving goes through BannerHelper.bindSave, which is handed saveImage as the action to
        // run.
        ClickDelegate.bind(saveView, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSave(this@PictureEditActivity) { saveImage() }
            }
        })

        //关闭
        (findViewById<View>(R.id.iv_picture_bbfx_close) as ImageView).setOnClickListener { v -> onCloseClick(this@PictureEditActivity, v) }

        //原图
        val rlYt = findViewById<View>(R.id.rl_picture_rxtx_yuantu) as RelativeLayout
        ClickDelegate.bind(rlYt, object : ClickDelegate.Action {
            override fun onClick() {
                // Every style card follows this pattern: set editMode to its index, then call
                // loadPreview. These indices must match the when branches in loadPreview,
                // generateStyle, setImage and saveImage.
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 0
                    loadPreview()
                }
            }
        })

        //皮克斯
        val rlPrs = findViewById<View>(R.id.rl_picture_rxtx_prs) as RelativeLayout
        ClickDelegate.bind(rlPrs, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 1
                    loadPreview()
                }
            }
        })

        //3D卡通
        val rl3dKt = findViewById<View>(R.id.rl_picture_rxtx_3dkt) as RelativeLayout
        ClickDelegate.bind(rl3dKt, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 2
                    loadPreview()
                }
            }
        })

        //天使
        val rlTianShi = findViewById<View>(R.id.rl_picture_rxtx_tianshi) as RelativeLayout
        ClickDelegate.bind(rlTianShi, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 3
                    loadPreview()
                }
            }
        })

        //恶魔
        val rlEmo = findViewById<View>(R.id.rl_picture_rxtx_emo) as RelativeLayout
        ClickDelegate.bind(rlEmo, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 4
                    loadPreview()
                }
            }
        })

        //美漫风
        val rlMmf = findViewById<View>(R.id.rl_picture_rxtx_mmf) as RelativeLayout
        ClickDelegate.bind(rlMmf, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 5
                    loadPreview()
                }
            }
        })

        //波普风
        val rlBpf = findViewById<View>(R.id.rl_picture_rxtx_bpf) as RelativeLayout
        ClickDelegate.bind(rlBpf, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 6
                    loadPreview()
                }
            }
        })

        //浮世绘
        val rlFsh = findViewById<View>(R.id.rl_picture_rxtx_fsh) as RelativeLayout
        ClickDelegate.bind(rlFsh, object : ClickDelegate.Action {
            override fun onClick() {
                BannerHelper.bindSelect(this@PictureEditActivity) {
                    editMode = 7
                    loadPreview()
                }
            }
        })
    }

    /**
     * 关闭
     */
    private fun onCloseClick(activity: PictureEditActivity, view: View) {
        finish()
    }

    /**
     * 重置所有的选中状态
     */
    private fun resetSelectedViews() {
        // Exactly one of the eight markers is visible for editMode 0 to 7; any other value hides
        // all of them.
        findViewById<View>(R.id.view_select_0).visibility = if (editMode == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (editMode == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (editMode == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (editMode == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (editMode == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (editMode == 5) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_6).visibility = if (editMode == 6) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_7).visibility = if (editMode == 7) View.VISIBLE else View.GONE
    }

    /**
     * 加载效果图
     */
    private fun loadPreview() {
        // resetImage also refreshes the selection markers, so the highlighted card changes before
        // any request starts.
        resetImage()
        // Example: tapping the 3D card sets editMode 2. The first time, threeDBitmap is null, so
        // generateStyle sends "3d_cartoon". Once setImage has filled threeDBitmap, tapping the
        // card again shows that bitmap at once with no request.
        when (editMode) {
            0 -> //原图
                Glide.with(this).load(imageUri).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            1 -> {
                if (pixarBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(pixarBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            2 -> {
                if (threeDBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(threeDBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            3 -> {
                if (angelBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(angelBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            4 -> {
                if (demonBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(demonBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            5 -> {
                if (amCartoonBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(amCartoonBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            6 -> {
                if (bopuBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(bopuBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
            7 -> {
                if (ukiyoeBitmap == null) {
                    generateStyle()
                } else {
                    Glide.with(this).load(ukiyoeBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
                }
            }
        }
    }

    /**
     * 生成效果图
     */
    private fun generateStyle() {
        // The loading dialog is shown before the style check, so every exit path below ends in
        // setLoading to dismiss it.
        showLoading()
        var style = ""
        when (editMode) {
            1 -> style = "pixar"
            2 -> style = "3d_cartoon"
            3 -> style = "angel"
            4 -> style = "demon"
            5 -> style = "amcartoon"
            6 -> style = "bopu_cartoon"
            7 -> style = "ukiyoe_cartoon"
        }

        // Reached only if editMode matched none of 1 to 7. setLoading(false) then shows the
        // failure dialog and closes the loading one.
        if (TextUtils.isEmpty(style)) {
            setLoading(false)
            return
        }
        // The original is compressed by Luban first, and the compressed file, not the original, is
        // what gets read, Base64-encoded and sent.
        val file: File? = FileUtils.toFile(imageUri)
        val compressor = Luban.with(this).load(file!!)
        compressor.setCompressListener(object : OnCompressListener {
            override fun onSuccess(resultFile: File?) {
                val imageBase64 = Base64Helper.encode(FileUtils.readBytes(resultFile?.absolutePath))
                // Besides selectedType, only style varies between requests; the remaining
                // arguments are the same constants every time.
                VisualApiClient().init(selectedType, imageBase64, "", "", -1, style, object : ResultCallback {
                    override fun onLoaded(data: String?) {
                        // Dialog and view work is posted to the UI thread, so it runs correctly
                        // whichever thread delivers the callback. A screen destroyed meanwhile is
                        // left alone.
                        runOnUiThread {
                            if (isDestroyed) return@runOnUiThread
                            // Passing true closes the loading dialog without showing the failure
                            // dialog; setImage then decodes and displays the result.
                            setLoading(true)
                            setImage(data)
                        }
                    }

                    override fun error() {
                        runOnUiThread { if (!isDestroyed) setLoading(false) }
                    }
                })
            }

            // A compression failure is reported the same way as an API error, with the failure
            // dialog plus dismissal of the loading dialog.
            override fun onError(e: Throwable?) {
                runOnUiThread { if (!isDestroyed) setLoading(false) }
            }
            override fun onStart() {}
        }).launch()
    }

    /**
     * The flag says whether the request succeeded. False shows a new FailureDialog, and in both
     * cases a showing loadingDialog is dismissed. If showLoading was never called, loadingDialog
     * is null and only the failure dialog can appear.
     */
    private fun setLoading(isLoading: Boolean) {
        if (!isLoading) {
            val dialog = FailureDialog(this)
            dialog.show()
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing()) {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * 显示图片
     */
    private fun setImage(data: String?) {
        // The slot is chosen by editMode when the response is handled, not when the request was
        // sent. data is Base64-decoded into bytes and turned into a Bitmap by
        // FileUtils.decodeBitmap before being stored and shown. Mode 0 has no branch, so nothing
        // is stored for it.
        when (editMode) {
            1 -> {
                pixarBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(pixarBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            2 -> {
                threeDBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(threeDBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            3 -> {
                angelBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(angelBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            4 -> {
                demonBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(demonBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            5 -> {
                amCartoonBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(amCartoonBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            6 -> {
                bopuBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(bopuBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
            7 -> {
                ukiyoeBitmap = FileUtils.decodeBitmap(Base64Helper.decode(data))
                Glide.with(this).load(ukiyoeBitmap).into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
            }
        }
    }

    private fun showLoading() {
        // One LoadingDialog is created on first use and reused for every later request.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * Called at the start of every loadPreview. It refreshes the markers and replaces the main
     * view's pending load before the new preview is chosen.
     */
    private fun resetImage() {
        resetSelectedViews()
        Glide.with(this).load("").into(findViewById<View>(R.id.iv_picture_rxtx_picture) as ImageView)
    }

    /**
     * 保存
     */
    private fun saveImage() {
        when (editMode) {
            // Mode 0 saves a re-decoded copy of the original file and finishes. Unlike the styled
            // modes, this branch is not wrapped in try/catch and does not add to the templates
            // list.
            0 -> {
                val mSavedPath = FileUtils.saveBitmap(FileUtils.decodeBitmap(FileUtils.readBytes(imageUri)), this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$mSavedPath")))
                ToastUtils.shortToast("保存完成")
                finish()
            }
            // Styled modes pass whatever is in the field. A mode that was never generated passes
            // null, which saveToGallery answers with a retry message.
            1 -> saveToGallery(pixarBitmap)
            2 -> saveToGallery(threeDBitmap)
            3 -> saveToGallery(angelBitmap)
            4 -> saveToGallery(demonBitmap)
            5 -> saveToGallery(amCartoonBitmap)
            6 -> saveToGallery(bopuBitmap)
            7 -> saveToGallery(ukiyoeBitmap)
        }
    }

    /**
     * 保存到相册
     */
    private fun saveToGallery(bitmap: Bitmap?) {
        // Any exception from saving, scanning or the preference update is caught below; the user
        // sees a failure toast and the screen stays open.
        try {
            if (bitmap != null) {
                val mSavedPath = FileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, mSavedPath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$mSavedPath")))
                val savedlist = ArrayList<String>()
                // Saved paths are kept newest first under the "templates" key. For a stored list
                // [a, b], a new path c gives [c, a, b]; an empty stored list is replaced by a
                // fresh list holding only c. A null path from saveBitmap throws at the !! and
                // lands in the catch block.
                var list: MutableList<String> = PrefsCache.getPreferences().getList<String>("templates")
                if (list.size > 0) {
                    list.add(0, mSavedPath!!)
                } else {
                    list = ArrayList()
                    list.add(mSavedPath!!)
                }
                PrefsCache.getPreferences().put("templates", list)
                ToastUtils.shortToast("保存完成")
                // The screen finishes only after a successful save. The null-bitmap branch leaves
                // it open so the user can generate the style again.
                finish()
            } else {
                ToastUtils.shortToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.shortToast("保存失败")
        }

    }
}
