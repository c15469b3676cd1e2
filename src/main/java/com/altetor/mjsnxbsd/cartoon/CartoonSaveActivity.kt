/*
 * Displays a picked image beside a main preview and lets the user switch between six tabs: index 0
 * is the original and indexes 1 to 5 are cartoon styles. The first time a style tab is shown, its
 * cartoon is generated. The image is compressed with Luban, Base64-encoded and sent to
 * VisualApiClient, and the Base64 reply is decoded into a per-style cached bitmap. selectedIndex
 * is the shared state that picks the style id, the cache slot, the visible marker and what Save
 * writes to storage. Tab taps and Save run only inside the callbacks handed to BannerHelper.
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
import com.altetor.mjsnxbsd.base.BaseActivity
import com.bumptech.glide.Glide
import com.zj.magnifier.moremultiple.R
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import app.permission.util.BannerHelper
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import app.feature.cartoon.volcengine.VisualApiClient
import app.cartoon.volcengine.FileUtils
import app.cartoon.volcengine.Base64Helper
import app.feature.cartoon.volcengine.ResultCallback
import app.cartoon.volcengine.dialog.FailureDialog
import app.cartoon.volcengine.dialog.LoadingDialog

class CartoonSaveActivity : BaseActivity() {

    var type = 1
        private set
    /**
     * Source image path from the intent. It is loaded by Glide, handed to Luban through
     * FileUtils.toFile, and read directly when Save is pressed on tab 0.
     */
    var imageUri: String? = null

    /**
     * Cache for style index 3; null means that style has not been generated yet.
     */
    var hkCartoonBitmap: Bitmap? = null

    /**
     * Per-style caches for indexes 1, 2, 4 and 5; a null slot makes refreshPreview start a
     * generation instead of displaying it.
     */
    private var jpHeadBitmap: Bitmap? = null
    private var jpBitmap: Bitmap? = null
    private var classicBitmap: Bitmap? = null
    private var tcBitmap: Bitmap? = null
    /**
     * Ranges from 0 to 5. Note that showCartoon reads it when the reply arrives, not when the
     * request was sent.
     */
    var selectedIndex = 0

    /**
     * Created on first use and reused, so repeated generations show the same dialog instead of
     * stacking new ones.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun initCore(savedInstanceState: Bundle?) {
        ImmersiveHelper.bind(this, findViewById<RelativeLayout>(R.id.rl))
        // Defaults to 1 when the caller put no extra.
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        // iv_yuantu always shows the original, while iv_picture is the preview that changes with
        // the selected tab.
        Glide.with(this).load(imageUri).placeholder(R.mipmap.loading).into(findViewById<ImageView>(R.id.iv_yuantu))

        // Marks tab 0 before any tap, so exactly one marker is visible from the start.
        selectedIndex = 0
        updateSelectIndicator()

        val saveTextView = findViewById<TextView>(R.id.tv_save)
        // The save runs only when BannerHelper invokes the lambda.
        ClickDelegate.bind(saveTextView) {
            BannerHelper.showSaveAd(this) { saveImage() }
        }

        val closeImageView = findViewById<ImageView>(R.id.iv_close)
        closeImageView.setOnClickListener { finish() }

        val rlYutu = findViewById<RelativeLayout>(R.id.rl_yutu)
        // Each tab sets selectedIndex inside the callback, so the index changes only if the
        // callback runs, and then refreshPreview redraws.
        ClickDelegate.bind(rlYutu) {
            BannerHelper.showSelectAd(this) {
                selectedIndex = 0
                refreshPreview()
            }
        }
        val rlRmf = findViewById<RelativeLayout>(R.id.rl_rmf)
        ClickDelegate.bind(rlRmf) {
            BannerHelper.showSelectAd(this) {
                selectedIndex = 1
                refreshPreview()
            }
        }
        val rlQtrmf = findViewById<RelativeLayout>(R.id.rl_qtrmf)
        ClickDelegate.bind(rlQtrmf) {
            BannerHelper.showSelectAd(this) {
                selectedIndex = 2
                refreshPreview()
            }
        }
        val rlQtgmf = findViewById<RelativeLayout>(R.id.rl_qtgmf)
        ClickDelegate.bind(rlQtgmf) {
            BannerHelper.showSelectAd(this) {
                selectedIndex = 3
                refreshPreview()
            }
        }
        val rlFgmh = findViewById<RelativeLayout>(R.id.rl_fgmh)
        ClickDelegate.bind(rlFgmh) {
            BannerHelper.showSelectAd(this) {
                selectedIndex = 4
                refreshPreview()
            }
        }
        val rlMengm = findViewById<RelativeLayout>(R.id.rl_mengm)
        ClickDelegate.bind(rlMengm) {
            BannerHelper.showSelectAd(this) {
                selectedIndex = 5
                refreshPreview()
            }
        }
    }

    // Compresses the source image and requests the cartoon style of the selected tab.
    private fun generateCartoon() {
        showLoadingDialog()
        // Example: index 3 maps to "hkcartoon", and showCartoon later stores that reply in
        // hkCartoonBitmap.
        val styleId = when (selectedIndex) {
            1 -> "jpcartoon_head"
            2 -> "jpcartoon"
            3 -> "hkcartoon"
            4 -> "classic_cartoon"
            5 -> "tccartoon"
            else -> ""
        }
        // refreshPreview never calls this for index 0. Any other unmapped index ends with the
        // failure dialog and no request is sent.
        if (styleId.isEmpty()) {
            updateLoading(false)
            return
        }
        // launch() at the end of the chain starts compression. Exactly one of onSuccess or onError
        // then continues the flow.
        val task = Luban.with(this).load(FileUtils.toFile(imageUri))
        task.setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            // Reads the compressed file, encodes it, and sends it together with the chosen style
            // id. The result arrives in onLoaded or error.
            override fun onSuccess(result: File?) {
                val rawPath = result?.absolutePath
                val base64 = Base64Helper.encode(FileUtils.readBytes(rawPath))
                val visualClient = VisualApiClient()
                // Both callbacks switch to the main thread with runOnUiThread before touching
                // dialogs or views, and skip a screen destroyed meanwhile.
                visualClient.init(1, base64, "", styleId, -1, "", object : ResultCallback {
                    override fun onLoaded(result: String?) {
                        runOnUiThread {
                            if (isDestroyed) return@runOnUiThread
                            updateLoading(true)
                            // The cache slot is chosen from the current selectedIndex. If the tab
                            // changed while waiting, the reply is stored under the newer tab.
                            showCartoon(result)
                        }
                    }

                    override fun error() {
                        runOnUiThread { if (!isDestroyed) updateLoading(false) }
                    }
                })
            }

            // A compression failure is reported with the same failure dialog as a failed request.
            override fun onError(e: Throwable?) {
                runOnUiThread { if (!isDestroyed) updateLoading(false) }
            }
        }).launch()
    }

    /**
     * Shows the cached bitmap for the tab, or starts generation, whose result showCartoon displays
     * when it arrives.
     */
    private fun refreshPreview() {
        // Resyncs the tab markers with selectedIndex before the preview is reloaded.
        clearPreview()
        val imageView = findViewById<ImageView>(R.id.iv_picture)
        when (selectedIndex) {
            0 -> Glide.with(this).load(imageUri).into(imageView)
            1 -> {
                if (jpHeadBitmap == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(jpHeadBitmap).into(imageView)
                }
            }
            2 -> {
                if (jpBitmap == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(jpBitmap).into(imageView)
                }
            }
            3 -> {
                if (hkCartoonBitmap == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(hkCartoonBitmap).into(imageView)
                }
            }
            4 -> {
                if (classicBitmap == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(classicBitmap).into(imageView)
                }
            }
            5 -> {
                if (tcBitmap == null) {
                    generateCartoon()
                } else {
                    Glide.with(this).load(tcBitmap).into(imageView)
                }
            }
        }
    }

    /**
     * Decodes the Base64 reply to bytes and then to a bitmap, caches it, and shows it. For index 0
     * it does nothing.
     */
    private fun showCartoon(result: String?) {
        when (selectedIndex) {
            1 -> {
                jpHeadBitmap = FileUtils.decodeBitmap(Base64Helper.decode(result))
                Glide.with(this).load(jpHeadBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            2 -> {
                jpBitmap = FileUtils.decodeBitmap(Base64Helper.decode(result))
                Glide.with(this).load(jpBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            3 -> {
                hkCartoonBitmap = FileUtils.decodeBitmap(Base64Helper.decode(result))
                Glide.with(this).load(hkCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            4 -> {
                classicBitmap = FileUtils.decodeBitmap(Base64Helper.decode(result))
                Glide.with(this).load(classicBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            5 -> {
                tcBitmap = FileUtils.decodeBitmap(Base64Helper.decode(result))
                Glide.with(this).load(tcBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * Both refreshPreview taps and the initial setup keep the markers in line through
     * updateSelectIndicator.
     */
    private fun clearPreview() {
        updateSelectIndicator()
        val imageView = findViewById<ImageView>(R.id.iv_picture)
        Glide.with(this).load("").into(imageView)
    }

    /**
     * Tab 0 saves the original file through FileUtils. It then asks the media scanner to index the
     * path, shows a toast and closes the screen.
     */
    private fun saveImage() {
        if (selectedIndex == 0) {
            val bitmap = FileUtils.decodeBitmap(FileUtils.readBytes(imageUri))
            val path = FileUtils.saveBitmap(bitmap, this)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            ToastUtils.showLong("保存完成")
            finish()
        } else {
            // Indexes 1 to 5 save their cached bitmap. A slot that is still null reaches the else
            // branch of saveBitmapToGallery instead.
            when (selectedIndex) {
                1 -> saveBitmapToGallery(jpHeadBitmap)
                2 -> saveBitmapToGallery(jpBitmap)
                3 -> saveBitmapToGallery(hkCartoonBitmap)
                4 -> saveBitmapToGallery(classicBitmap)
                5 -> saveBitmapToGallery(tcBitmap)
            }
        }
    }

    /**
     * Writes the bitmap to a file, records its path in MediaStore, and asks the media scanner to
     * index it. The screen closes only when the write succeeds.
     */
    private fun saveBitmapToGallery(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val path = FileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                ToastUtils.showLong("保存完成")
                finish()
            } else {
                // Reached when the selected style was never generated or its generation failed.
                ToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    /**
     * For values 0 to 5, exactly one marker is visible. Any other value hides all six.
     */
    private fun updateSelectIndicator() {
        findViewById<View>(R.id.view_select_0).visibility = if (selectedIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (selectedIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (selectedIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (selectedIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (selectedIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (selectedIndex == 5) View.VISIBLE else View.GONE
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        } else {
            loadingDialog?.show()
        }
    }

    // Shows the failure dialog when generation did not succeed, then hides the loading dialog.
    private fun updateLoading(done: Boolean) {
        // Only a failed generation shows FailureDialog. A success just closes the loading dialog.
        if (!done) {
            FailureDialog(this).show()
        }
        // Dismisses only a dialog that is showing, so calling this twice or before
        // showLoadingDialog is harmless.
        loadingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Left empty; all setup happens in initCore.
     */
    override fun initData() {
    }

    /**
     * Layout that supplies every view id looked up in this class.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_save
    }
}
