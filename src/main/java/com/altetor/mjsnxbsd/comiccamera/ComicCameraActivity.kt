/*
 * Shows a back-camera preview through CameraX, lets the user change zoom and exposure with two
 * seek bars, and saves one captured photo into an album directory before closing. initCore creates
 * a single-thread executor, registers a display listener and calls bindCamera, which waits for the
 * process camera provider and then hands it to bindUseCases to build and bind preview, capture and
 * analysis use cases to this lifecycle. onPause unbinds everything and sets needsRebind so
 * onResume binds again. The first bind sizes the seek bars from the camera's limits, and later
 * binds re-apply their current positions. takePhoto throws until a bind has created imageCapture.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Surface
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.grid.overlay.OverlaySeekBar
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.permission.util.BannerHelper
import app.core.helper.ClickDelegate
import app.core.helper.FileUtils
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import app.core.helper.PrefsUtil

class ComicCameraActivity : BaseActivity() {

    /**
     * Set in onImageSaved to the saved uri, or to a file uri when CameraX reports none.
     */
    var photoUri: Uri? = null
    private var imageCapture: ImageCapture? = null
    var cameraProvider: ProcessCameraProvider? = null
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Offset that turns exposure seek bar progress into a compensation index; it is set to the
     * upper end of the supported range on the first bind.
     */
    private var exposureIndex = 0
    private var camera: Camera? = null
    /**
     * Set only in onPause, and only once a provider exists, so onResume does not rebind before the
     * first bind has started.
     */
    private var needsRebind = false
    var cachedDisplayId = 0

    /** 相册目录 */
    private val photoDir: String by lazy {
        // Resolved once on first use; takePhoto creates the directory if it is missing.
        FileUtils.photoRoot().path +
            "/" + resources.getString(R.string.app_name)
    }

    private var preview: Preview? = null
    /**
     * True until the first successful bind. It decides whether the seek bar ranges are set up or
     * the existing seek bar values are re-applied to the new camera.
     */
    private var firstBind = true
    private val displayManager: DisplayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }

    private fun cacheDisplayId() {
        // Called through post in initCore, so the view is attached and its display can be read.
        cachedDisplayId = findViewById<PreviewView>(R.id.camera_view).display.displayId
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        // Keeps the capture rotation in step with the screen so saved photos follow the current
        // orientation. Every display change triggers this, whatever its id.
        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.camera_view)?.let { view ->
                imageCapture?.targetRotation = view.display.rotation
            }
        }
    }

    private fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
        // Each frame must be closed, or the analysis use case gets no further frames.
        image.close()
    }

    /**
     * Runs on the main executor after the provider future completes, so get() returns at once. If
     * the provider cannot be obtained, a toast is shown and nothing is bound.
     */
    private fun bindUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }
        // The preview view has no display before it is attached, so rotation falls back to
        // ROTATION_0.
        val rotation =
            if (findViewById<PreviewView>(R.id.camera_view).display != null) findViewById<PreviewView>(
                R.id.camera_view
            ).display.rotation else Surface.ROTATION_0
        // CameraProvider
        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        // 设置相机预览
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()
        // 设置拍照模式
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation).build()
        // Frames are delivered on cameraExecutor, the same thread that receives capture callbacks.
        imageAnalysis.setAnalyzer(cameraExecutor, ::analyze)

        // Must unbind the use-cases before rebinding them.
        cameraProvider.unbindAll()
        // Bind failures are only logged. In that case this.camera keeps its previous value, and
        // the seek bars act on it or on nothing.
        try {
            val camera = cameraProvider.bindToLifecycle(
                this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalysis
            )
            this.camera = camera
            if (firstBind) {
                firstBind = false
                // The zoom seek bar works in tenths of the zoom ratio. For example, a max ratio of
                // 8.0 gives a max of 80, and progress 25 means 2.5x. A fractional max is truncated
                // first, so 8.5 also gives 80.
                val maxZoomRatio = camera?.cameraInfo?.zoomState?.value?.maxZoomRatio
                if (maxZoomRatio != null) {
                    findViewById<OverlaySeekBar>(R.id.seekbar_scale).setMax(maxZoomRatio.toInt() * 10)
                }
                val exposureState = this.camera?.cameraInfo?.exposureState
                if (exposureState != null && exposureState.isExposureCompensationSupported) {
                    // The seek bar spans the whole range, starting at upper. For a range of
                    // -12..12, the max is 24 and progress starts at 12, so progress minus 12 gives
                    // 0; progress 0 gives -12 and 24 gives 12.
                    exposureIndex = exposureState.exposureCompensationRange.upper
                    findViewById<OverlaySeekBar>(R.id.seekbar_light).setMax(
                        exposureState.exposureCompensationRange.upper - exposureState.exposureCompensationRange.lower
                    )
                    findViewById<OverlaySeekBar>(R.id.seekbar_light).progress = exposureIndex
                }
            } else {
                // After a pause and resume the camera is new, so the zoom and exposure the user
                // had chosen are pushed to it again.
                camera?.cameraControl
                    ?.setZoomRatio(findViewById<OverlaySeekBar>(R.id.seekbar_scale).progress.toFloat() / 10)
                this.camera?.cameraControl
                    ?.setExposureCompensationIndex(findViewById<OverlaySeekBar>(R.id.seekbar_light).progress - exposureIndex)
            }
            // The surface provider is attached only after a successful bind, so a failed bind
            // leaves the preview blank.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to bind use cases", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending analysis or capture work submitted to the executor after this point is rejected.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun onPause() {
        super.onPause()
        // Unbinding here releases the camera while the activity is in the background.
        cameraProvider?.apply {
            needsRebind = true
            unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsRebind) {
            bindCamera()
        }
    }

    /**
     * Writes a file named by the current millisecond time into photoDir. On success it triggers a
     * media scan and finishes the activity; on error it only logs, and the activity stays open.
     */
    private fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }
        if (!File(photoDir).exists()) File(photoDir).mkdirs()
        // Create output file to hold the image
        val photoFile = File(photoDir, System.currentTimeMillis().toString() + PHOTO_EXTENSION)

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // For file-based output, savedUri may be null, so the uri is rebuilt from
                    // photoFile.
                    photoUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)
                    // 更新相册
                    val path = FileUtils.getPath(this@ComicCameraActivity, photoUri)
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$path")
                        )
                    )
                    // The callback runs on cameraExecutor, so finishing and showing the toast are
                    // moved to the UI thread.
                    runOnUiThread {
                        finish()
                        ToastUtils.show("已保存到相册")
                    }
                }
            }
        )
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun bindCamera() {
        // The listener uses the main executor because bindUseCases reads views and binds to this
        // lifecycle.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            { bindUseCases(cameraProviderFuture) },
            ContextCompat.getMainExecutor(this)
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_upimage
    override fun initViews() {
    }

    override fun initCore(savedInstanceState: Bundle?) {
        PrefsUtil.putBoolean("isFirst", true)
        PrefsUtil.putBoolean("isFirst1", true)
        val backView = findViewById<ImageView>(R.id.iv_back)
        ImmersiveHelper.applyImmersive(this, backView)
        ImmersiveHelper.setFullScreen(this, false)

        // Must be created before bindCamera, since bindUseCases passes this executor to
        // setAnalyzer.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        findViewById<PreviewView>(R.id.camera_view).post { this.cacheDisplayId() }
        bindCamera()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ClickDelegate.bindClick(findViewById<ImageView>(R.id.take_photo_button)) {
            // takePhoto runs in the callback given to BannerHelper.requestPermission with the
            // camera permission.
            BannerHelper.requestPermission(this, BannerHelper.cameraPermission(), requestCode = 0) {
                takePhoto()
            }
        }
        findViewById<OverlaySeekBar>(R.id.seekbar_light).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("UnsafeOptInUsageError")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Uses the same offset as bindUseCases, so changes made before the first bind are
                // ignored because camera is still null.
                camera?.cameraControl?.setExposureCompensationIndex(
                    findViewById<OverlaySeekBar>(R.id.seekbar_light).progress - exposureIndex
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        findViewById<OverlaySeekBar>(R.id.seekbar_scale).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is divided by 10 to get the ratio, matching how bindUseCases sizes this
                // seek bar.
                camera?.cameraControl?.setZoomRatio(
                    findViewById<OverlaySeekBar>(R.id.seekbar_scale).progress.toFloat() / 10
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    companion object {
        private const val TAG = "ComicCameraActivity"
        /**
         * Appended to the timestamp to form each photo's file name.
         */
        const val PHOTO_EXTENSION = ".png"
    }
}
