/*
 * Shows a source image passed in by intent URI and lets the user switch between six options: index
 * 0 is the original, and indices 1–5 are variants fetched from VisualApiClient and cached in
 * bitmap fields. A row click sets selectedIndex and calls showImage, which shows the cached bitmap
 * or, if it is null, calls uploadImage. uploadImage compresses the file with Luban, sends it
 * base64-encoded, and passes the returned base64 to setImage. setImage reads selectedIndex when
 * the result arrives, so the bitmap goes to whichever option is selected at that moment.
 * savePicture writes out the original or the current variant, and variants are also recorded in
 * the "templates" preference list.
 */
package com.altetor.mjsnxbsd.cartoon

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import app.feature.cartoon.volcengine.VisualApiClient
import app.cartoon.volcengine.FileUtils
import app.cartoon.volcengine.Base64Helper
import app.feature.cartoon.volcengine.ResultCallback
import app.cartoon.volcengine.dialog.FailureDialog as ErrorDialog
import app.cartoon.volcengine.dialog.LoadingDialog
import app.permission.util.BannerHelper
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsCache
import app.core.helper.ToastUtils
import java.io.File

class PictureEditActivity2 : BaseActivity() {
    /**
     * Cached results for options 1–5; null means not fetched yet, so showImage sends a request
     * instead of displaying it.
     */
    var imageType1: Bitmap? = null
    var imageType2: Bitmap? = null
    var imageType3: Bitmap? = null
    var imageType4: Bitmap? = null
    var imageType5: Bitmap? = null
    /**
     * Source location from the "imageUri" extra, used by Glide for display and by FileUtils for
     * saving option 0 and for compression.
     */
    var imageUri: String? = null
    /**
     * Read from the "type" extra (default 1) and passed as the first argument to
     * VisualApiClient.init.
     */
    var editType = 1
    /**
     * Current option, 0 to 5, where 0 is the unprocessed original.
     */
    var selectedIndex = 0
    /**
     * Created lazily by showLoadingDialog and reused for later requests.
     */
    var loadingDialog: LoadingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_edit2
    }

    override fun initData() {
    }

    override fun initCore(bundle: Bundle?) {
        ImmersiveHelper.adapt(this, findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all))
        val intent = intent
        // Extras are read before the Glide loads below because those loads use imageUri; with no
        // intent, imageUri stays null.
        if (intent != null) {
            editType = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }
        Glide.with(this).load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        // The original also fills the thumbnail for option 0, with a placeholder while it loads.
        Glide.with(this).load(imageUri)
            .placeholder(R.mipmap.ic_picture_placeholder)
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))
        // Starts on the original and highlights its marker.
        selectedIndex = 0
        updateSelectedViews()
        ClickDelegate.bind(
            findViewById<TextView>(R.id.tv_picture_bbfx_save),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    // savePicture runs as the block given to BannerHelper.bindSave, so whether and
                    // when it runs is decided there.
                    BannerHelper.bindSave(this@PictureEditActivity2){
                        savePicture()
                    }
                }
            }
        )
        findViewById<ImageView>(R.id.iv_picture_bbfx_close)
            .setOnClickListener { v: View -> onCloseClick(v) }

        ClickDelegate.bind(
            findViewById<RelativeLayout>(R.id.rl_picture_bbfx_yuantu),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    // Each option row follows this pattern with its own index: yuantu 0, liuhai 1,
                    // changfa 2, liuchang 3, zengfa 4, zhifa 5.
                    BannerHelper.bindSelect(this@PictureEditActivity2){
                        selectedIndex = 0
                        showImage()
                    }
                }
            }
        )

        ClickDelegate.bind(
            findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuhai),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    BannerHelper.bindSelect(this@PictureEditActivity2){
                        selectedIndex = 1
                        showImage()
                    }
                }
            }
        )

        ClickDelegate.bind(
            findViewById<RelativeLayout>(R.id.rl_picture_bbfx_changfa),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    BannerHelper.bindSelect(this@PictureEditActivity2){
                        selectedIndex = 2
                        showImage()
                    }
                }
            }
        )

        ClickDelegate.bind(
            findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuchang),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    BannerHelper.bindSelect(this@PictureEditActivity2){
                        selectedIndex = 3
                        showImage()
                    }
                }
            }
        )

        ClickDelegate.bind(
            findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zengfa),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    BannerHelper.bindSelect(this@PictureEditActivity2){
                        selectedIndex = 4
                        showImage()
                    }
                }
            }
        )

        ClickDelegate.bind(
            findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zhifa),
            object : ClickDelegate.Listener{
                override fun onClick() {
                    BannerHelper.bindSelect(this@PictureEditActivity2){
                        selectedIndex = 5
                        showImage()
                    }
                }
            }
        )
    }

    fun onCloseClick(view: View?) {
        finish()
    }

    /**
     * false marks a failed request and shows ErrorDialog before the loading dialog is dismissed;
     * true only dismisses it. The dismiss step is skipped when the dialog was never created or is
     * not showing.
     */
    fun toggleLoading(loading: Boolean) {
        if (!loading) {
            ErrorDialog(this).show()
        }
        val dialog = loadingDialog
        if (dialog != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    fun showImage() {
        // Refreshes the selection markers before loading the new option or starting a request.
        clearImage()
        when (selectedIndex) {
            0 -> Glide.with(this).load(imageUri)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

            // On a cache miss the bitmap arrives later through uploadImage and setImage, not in
            // this call.
            1 -> if (imageType1 == null) uploadImage() else Glide.with(this)
                .load(imageType1)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

            2 -> if (imageType2 == null) uploadImage() else Glide.with(this)
                .load(imageType2)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

            3 -> if (imageType3 == null) uploadImage() else Glide.with(this)
                .load(imageType3)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

            4 -> if (imageType4 == null) uploadImage() else Glide.with(this)
                .load(imageType4)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

            5 -> if (imageType5 == null) uploadImage() else Glide.with(this)
                .load(imageType5)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        }
    }

    fun showLoadingDialog() {
        val dialog = loadingDialog
        // Only one LoadingDialog is built per screen; later calls show the same instance again.
        if (dialog == null) {
            val newDialog = LoadingDialog(this)
            loadingDialog = newDialog
            newDialog.show()
        } else {
            dialog.show()
        }
    }

    fun saveTemplate(bitmap: Bitmap?) {
        try {
            // A null bitmap means the variant was never produced, so the user is told to
            // regenerate and nothing is written.
            if (bitmap != null) {
                val savePath = FileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, savePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$savePath")
                    )
                )
                var templates: MutableList<String?> = ArrayList()
                templates = PrefsCache.getPreferences().getList<String?>("templates")
                // New paths go to the front, so the list runs newest first: ["a","b"] becomes
                // [new,"a","b"]. An empty list is replaced with a fresh one holding only the new
                // path.
                if (templates.size > 0) {
                    templates.add(0, savePath!!)
                } else {
                    templates = ArrayList()
                    templates.add(savePath!!)
                }
                PrefsCache.getPreferences().put<MutableList<String?>?>("templates", templates)
                ToastUtils.showLong("保存完成")
                finish()
            } else ToastUtils.showLong("图像合成失败，请重新合成")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    fun updateSelectedViews() {
        // Exactly one marker is visible for indices 0–5; any other value hides them all.
        findViewById<View>(R.id.view_select_0).setVisibility(if (selectedIndex == 0) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_1).setVisibility(if (selectedIndex == 1) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_2).setVisibility(if (selectedIndex == 2) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_3).setVisibility(if (selectedIndex == 3) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_4).setVisibility(if (selectedIndex == 4) View.VISIBLE else View.GONE)
        findViewById<View>(R.id.view_select_5).setVisibility(if (selectedIndex == 5) View.VISIBLE else View.GONE)
    }

    fun setImage(readBase64: String?) {
        // Decodes the base64 result into a bitmap, caches it in the slot for the current option
        // and displays it; for option 0 nothing happens.
        when (selectedIndex) {
            1 -> {
                imageType1 = FileUtils.decodeBitmap(Base64Helper.decode(readBase64))
                Glide.with(this).load(imageType1)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            2 -> {
                imageType2 = FileUtils.decodeBitmap(Base64Helper.decode(readBase64))
                Glide.with(this).load(imageType2)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            3 -> {
                imageType3 = FileUtils.decodeBitmap(Base64Helper.decode(readBase64))
                Glide.with(this).load(imageType3)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            4 -> {
                imageType4 = FileUtils.decodeBitmap(Base64Helper.decode(readBase64))
                Glide.with(this).load(imageType4)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            5 -> {
                imageType5 = FileUtils.decodeBitmap(Base64Helper.decode(readBase64))
                Glide.with(this).load(imageType5)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    fun clearImage() {
        // Called by showImage before each switch, so the markers always match selectedIndex when
        // new content loads.
        updateSelectedViews()
        Glide.with(this).load("")
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    fun savePicture() {
        when (selectedIndex) {
            // The original is read from imageUri, decoded and saved as a new file; unlike options
            // 1–5 it is not added to the templates list.
            0 -> {
                val savePath =
                    FileUtils.saveBitmap(FileUtils.decodeBitmap(FileUtils.readBytes(imageUri)), this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$savePath")
                    )
                )
                ToastUtils.showLong("保存完成")
                finish()
            }

            // Options 1–5 save whatever is cached, so an option whose request has not finished
            // reaches the null branch in saveTemplate.
            1 -> saveTemplate(imageType1)
            2 -> saveTemplate(imageType2)
            3 -> saveTemplate(imageType3)
            4 -> saveTemplate(imageType4)
            5 -> saveTemplate(imageType5)
        }
    }

    fun uploadImage() {
        // The loading dialog is shown first, so every exit path, including the early return below,
        // ends by calling toggleLoading.
        showLoadingDialog()
        // Request type code for the selected option
        var type = ""
        // Maps the option to a request code: index 1 gives "0", index 4 gives "3", index 5 gives
        // "901". Index 0 leaves the code empty.
        when (selectedIndex) {
            1 -> type = "0"
            2 -> type = "1"
            3 -> type = "2"
            4 -> type = "3"
            5 -> type = "901"
        }
        // An empty code, as for index 0, shows the error dialog and sends nothing.
        if (type.isEmpty()) {
            toggleLoading(false)
            return
        }

        // Luban compresses the file at imageUri; launch starts it, and onSuccess or onError
        // reports the outcome.
        val compressor = Luban.with(this).load(FileUtils.toFile(imageUri))
        compressor.setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onError(th: Throwable?) {
                // Compression failure takes the same error path as a failed request, on the UI
                // thread.
                runOnUiThread {
                    if (!isDestroyed) toggleLoading(false)
                }
            }

            override fun onSuccess(file: File?) {
                // The processed file is sent base64-encoded. The callbacks below switch to the UI
                // thread before touching dialogs or views, and skip a screen destroyed meanwhile.
                val readBase64 = Base64Helper.encode(FileUtils.readBytes(file?.absolutePath))
                // A stable copy of type is captured for the callback below.
                val finalType = type
                // Arguments in order: editType, the base64 payload, two empty strings, -1, the
                // request code and the result callback.
                VisualApiClient().init(editType, readBase64, "", "", -1, finalType, object: ResultCallback{
                    override fun onLoaded(result: String?) {
                        runOnUiThread {
                            if (isDestroyed) return@runOnUiThread
                            // Success dismisses the loading dialog without the error dialog, then
                            // caches and shows the result.
                            toggleLoading(true)
                            setImage(result)
                        }
                    }

                    override fun error() {
                        runOnUiThread {
                            if (!isDestroyed) toggleLoading(false)
                        }
                    }
                })
            }
        }).launch()
    }

}
