/*
 * Runs a back-camera screen on CameraX that captures a photo, or takes one picked from the album,
 * and passes its file path to a translation screen along with the chosen source and target
 * language codes and labels. setupCamera creates the single-thread executor and starts fetching
 * the camera provider. When the provider is ready, bindCamera binds the preview, capture and
 * analysis use cases to this activity's lifecycle. onPause unbinds them and sets needsRebind, so
 * onResume binds them again once. Taps on capture, album, grid and flash each go through
 * BannerHelper permission checks before they act.
 */
package com.altetor.mjsnxbsd.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import app.core.helper.ClickDelegate
import app.core.helper.FileUtils
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.permission.util.BannerHelper
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

/**
 * 漫画相机
 *
 */
class ComicCameraActivity : BaseActivity() {

    //CameraX的ImageCapture对象，拍照的时候要使用
    private var imageCapture: ImageCapture? = null

    //执行拍照时需要用的线程
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Set only in onPause, and only if a provider was obtained. It is cleared after onResume
     * restarts the camera, so the first resume does not start a second bind on top of the one
     * setupCamera began.
     */
    private var needsRebind = false

    //CameraX的CameraProvider，相机全生命周期精细操作的关键对象
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Kept as a field so its surface provider can be attached after bindToLifecycle succeeds.
     */
    private var preview: Preview? = null


    /**
     * These are the defaults until the language dialog callback overwrites them. openTranslate
     * reads them at launch time as the extras from, to, fromTxt and toTxt.
     */
    private var fromLanguage: String = "auto"
    private var toLanguage: String = "en"
    private var fromLanguageText: String = "自动检测"
    private var toLanguageText: String = "英语"
    /**
     * Created on the first tap of the language row and reused afterwards, so later taps show the
     * same dialog instance.
     */
    private var translationPanel: LanguagePickerDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_comic_camera

    /**
     * Runs on the main executor after the future completes, so get() returns without waiting. If
     * the future failed, a toast is shown and imageCapture stays null, which makes takePhoto do
     * nothing. All three use cases ask for 1080x1920 and share the rotation read here.
     */
    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }

        // Display rotation, 0 while the preview is not attached
        val rotation = findViewById<PreviewView>(R.id.camera_view).display?.rotation ?: 0

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // Preview
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        // ImageAnalysis
        val imageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))

            .setTargetRotation(rotation)
            .build()

        // Every frame is closed at once. CameraX stops delivering frames to an analyzer that keeps
        // them open.
        imageAnalyzer.setAnalyzer(cameraExecutor, { proxy ->
            val rotationDegrees = proxy.imageInfo.rotationDegrees
            proxy.close()
        })

        // Clears use cases from any earlier bind so that a rebind after onPause starts fresh.
        cameraProvider.unbindAll()

        try {
            // A failure here is only logged; the screen then stays without a live preview.
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer)

            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (exception: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exception)
        }

    }

    override fun initData() {

    }

    /**
     * setupCamera must run before any click handler is set up, because takePhoto and the analyzer
     * both use the lateinit cameraExecutor.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // Writes both flags as true every time this screen is created.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst1", true)

        val layoutTitle = findViewById<RelativeLayout>(R.id.ly_top_title)
        ImmersiveHelper.applyTitle(this, layoutTitle)
        ImmersiveHelper.setLightStatusBar(this, false)

        setupCamera()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // isSelected holds the grid state. For example, the first tap sees false, shows the grid
        // with the selected icon, and then flips the state to true; the next tap hides the grid
        // again.
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            BannerHelper.checkPermission(this@ComicCameraActivity) {
                val gridButton = findViewById<ImageView>(R.id.iv_cameta_gril)
                if (gridButton.isSelected) {
                    gridButton.setImageResource(R.mipmap.ic_camera_gril)
                    findViewById<CrosshairView>(R.id.gridview).visibility=View.GONE
                } else {
                    gridButton.setImageResource(R.mipmap.ic_camera_gril_sel)
                    findViewById<CrosshairView>(R.id.gridview).visibility=View.VISIBLE
                }
                gridButton.isSelected = !gridButton.isSelected
            }
        }
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            BannerHelper.checkPermission(this@ComicCameraActivity) {
                // Toggles between OFF and ON. Each assignment fires the observable delegate, which
                // swaps the icon. The new mode goes to the bound capture use case for the next
                // shot and is also used at the next bind.
                if (flashMode == ImageCapture.FLASH_MODE_OFF)
                    flashMode = ImageCapture.FLASH_MODE_ON
                else
                    flashMode = ImageCapture.FLASH_MODE_OFF
                imageCapture?.flashMode = flashMode
            }
        }
        // Asks for album permissions first, then opens the picker with request code 700.
        // onActivityResult accepts its result only with result code 701.
        ClickDelegate.bindClick(findViewById<TextView>(R.id.album_button), object : ClickDelegate.Listener {
            override fun onClick() {
                // 申请存储读权限后打开相册
                BannerHelper.requestAlbum(
                    context = this@ComicCameraActivity, permissions = BannerHelper.albumPermissions(), type = 0
                ) {
                    BannerHelper.checkPermission(this@ComicCameraActivity) {
                        startActivityForResult(
                            Intent(this@ComicCameraActivity, PhotoSelectActivity::class.java),
                            700
                        )
                    }
                }
            }
        })

        // The photo is taken only after both the camera permission request and the BannerHelper
        // check pass.
        ClickDelegate.bindClick(findViewById<ImageView>(R.id.take_photo_button), object : ClickDelegate.Listener {
            override fun onClick() {
                BannerHelper.requestTake(
                    context = this@ComicCameraActivity, permissions = BannerHelper.cameraPermissions(), 2
                ) {
                    BannerHelper.checkPermission(this@ComicCameraActivity) {
                        takePhoto()
                    }
                }
            }
        })


        ClickDelegate.bindClick(findViewById<RelativeLayout>(R.id.ly_translation), object : ClickDelegate.Listener {
            override fun onClick() {
                // After showing the dialog, the callback is assigned again on each tap. Chosen
                // languages update the fields and both labels, and they take effect on the next
                // openTranslate.
                translationPanel = translationPanel ?: LanguagePickerDialog(this@ComicCameraActivity)
                val dialog = translationPanel!!
                dialog.showWithBackStack(supportFragmentManager)
                dialog.callback = object : LanguagePickerDialog.TranslateCallback {
                    override fun onTranslate(
                        sourceContent: String,
                        targetContent: String,
                        sourceLabel: String,
                        targetLabel: String
                    ) {
                        fromLanguage = sourceContent
                        toLanguage = targetContent
                        fromLanguageText = sourceLabel
                        toLanguageText = targetLabel
                        findViewById<TextView>(R.id.tv_form).text = sourceLabel
                        findViewById<TextView>(R.id.tv_to).text = targetLabel

                    }
                }
            }
        })
    }

    /**
     * Result code 701 from the picker carries the path in the photos extra; a missing extra
     * becomes an empty string, so openTranslate returns without doing anything. Request 1001
     * reopens the picker if all-files access was granted. The separate 998/996 check finishes this
     * screen after the translation screen returns that code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //700  相册选择进来的
        if (requestCode == 700 && resultCode == 701) {
            val photos = data?.getStringExtra("photos") ?: ""
            openTranslate(photos)
        }
        else if (requestCode == 1001) {//android11以上，全部文件权限授予回调
            // All-files access exists from R on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    startActivityForResult(
                        Intent(
                            this@ComicCameraActivity,
                            PhotoSelectActivity::class.java
                        ), 700
                    )
                }
            }
        }
        if (requestCode == 998 && resultCode == 996) {
            finish()
        }
    }

    /**
     * The executor is shut down only here, so it outlives pause and resume cycles.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // The also block runs only when a provider exists, so needsRebind is set only once the
        // camera has been fetched; unbindAll then releases the camera while the screen is paused.
        cameraProvider?.also { needsRebind = true }
            ?.unbindAll()
    }

    override fun onResume() {
        super.onResume()
        //只有在关闭后启动相机，当前已经打开不重复启动
        if (needsRebind) {
            startCamera()
            needsRebind = false
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The listener runs on the main executor, so bindCamera can safely use findViewById and Toast.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)


        cameraProviderFuture.addListener({ bindCamera(cameraProviderFuture) }, ContextCompat.getMainExecutor(this))
    }

    /**
     * The initial value does not fire the callback, which matters because views do not exist yet
     * at construction. Every later assignment updates the icon, even one that sets the same value.
     * ON shows ic_camera_light_off; any other mode shows ic_camera_light.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(
            when (new) {
                ImageCapture.FLASH_MODE_ON -> R.mipmap.ic_camera_light_off
                else -> R.mipmap.ic_camera_light
            }
        )
    }

    private fun setupCamera() {
        cameraExecutor = Executors.newSingleThreadExecutor()

        // This assignment sets the flash icon, now that the layout exists.
        flashMode = ImageCapture.FLASH_MODE_OFF
        startCamera()
    }

    /**
     * The file is named from the current millisecond count plus .png, and mirroring is turned off.
     * Capture callbacks run on cameraExecutor, so onImageSaved posts to the UI thread before it
     * starts the next activity.
     */
    private fun takePhoto() {
        // Needs bindCamera to have completed; until then a tap does nothing.
        val imageCapture = imageCapture ?: return
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }
        //创建拍摄到的图片文件
        val mFile = FileUtils.createFile(
            this@ComicCameraActivity,
            System.currentTimeMillis().toString() + ".png"
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(mFile).setMetadata(metadata).build()
        // 拍照，并在正常时或异常时有不同的回调
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            // Failures are only logged; the user gets no message and can tap again.
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")

                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    if (mFile.absolutePath.isNotEmpty()) {
                        openTranslate(mFile.absolutePath)
                    }
                }
            }
        })
    }
    /**
     * Returns on a null or empty path. The launch uses request code 998, so a 996 result from the
     * translation screen finishes this one.
     */
    private fun openTranslate(filePath: String?) {
        if (filePath.isNullOrEmpty()) return
        startActivityForResult(
            Intent(this, PhotoTranslateActivity::class.java)
                .putExtra("photos", filePath)
                .putExtra("from", fromLanguage)
                .putExtra("to", toLanguage)
                .putExtra("fromTxt", fromLanguageText)
                .putExtra("toTxt", toLanguageText ),998
        )
    }
}
