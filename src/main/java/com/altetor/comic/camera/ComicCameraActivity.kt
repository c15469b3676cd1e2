/*
 * Runs a CameraX viewfinder that captures one photo as a PNG into an app-named public folder,
 * shows it, may rewrite it, and returns its path as the activity result. initCore registers
 * listeners and waits for the preview view to be laid out before startCamera binds preview,
 * capture and analysis use cases to this lifecycle; switchCamera flips the selector and rebinds.
 * takePhoto writes the file on a single background executor, then hops to the UI thread to show
 * the file and pass its URI to saveImage, which may mirror the image, may add a MediaStore row,
 * and finishes. imageCapture, flashMode and cameraSelector are shared by capture and rebinding,
 * while orientation and display listeners keep the capture rotation current.
 */
package com.altetor.comic.camera

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

import app.permission.util.BannerHelper
import app.core.helper.FileUtils
import app.core.helper.ClickDelegate
import app.core.helper.PrefsCache
import app.core.helper.SharedPrefs

import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Views are looked up by id on every access through findView rather than cached, so each `!!`
 * throws if that id is missing from the layout returned by getLayoutId.
 */
class ComicCameraActivity : BaseActivity() {

    /**
     * determine if is photo taken
     */
    private var isTake = false

    /**
     * 定义一个变量带代理读写 闪光灯模式
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        if (newValue == ImageCapture.FLASH_MODE_ON) {
            // Observable runs this after every assignment, even when the value is unchanged, but
            // not for its initial value, so the assignment in initCore is what first draws the off
            // icon. Any mode other than FLASH_MODE_ON shows the off icon.
            findView<ImageView>(R.id.iv_light)!!.setImageResource(R.drawable.icon_camera_light_on)
        } else {
            findView<ImageView>(R.id.iv_light)!!.setImageResource(R.drawable.icon_camera_light_off)
        }
    }
    /**
     * Front camera is the default. takePhoto and saveImage compare it by equality against the two
     * DEFAULT_ constants, so any other selector would take their else branches.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Created in initCore and shut down in onDestroy; it runs both the analyzer and the capture
     * callbacks.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Null until the provider future completes in startCamera; a failed future leaves the previous
     * value in place.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null until startCamera's listener builds it and replaced on every rebind; the flash toggle,
     * both rotation listeners and takePhoto do nothing while it is null.
     */
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Stays -1 until the preview view's posted runnable reads its display, so display changes are
     * ignored until then.
     */
    private var displayId: Int = -1
    private val displayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Written on the camera executor in onImageSaved and then read inside the runOnUiThread block
     * that follows.
     */
    private var imageUri: Uri? = null
    /**
     * Cleared and refilled by each queryImages call.
     */
    private val imagePaths = arrayListOf<String>()
    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }

                // Sensor degrees run opposite to Surface rotation constants: for example
                // orientation 100 falls in 45 until 135 and gives ROTATION_270, while 0 to 44 and
                // 315 to 359 give ROTATION_0.
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Only the capture use case follows the device; preview and analysis keep the
                // rotation they were built with.
                imageCapture?.apply { targetRotation = rotation }
            }
        }
    }
    /**
     * Evaluated on first use in takePhoto as the public directory path plus the app_name string.
     */
    private val saveDir: String by lazy {
        "${FileUtils.getPublicDir().path}/${resources.getString(R.string.app_name)}"
    }

    /**
     * Display listener that updates the capture rotation when the tracked display changes.
     */
    private val displayChangeListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Expression body must return Unit, so the elvis covers the case where the preview view is
        // not found; only the display recorded in displayId updates the capture rotation.
        override fun onDisplayChanged(displayId: Int) = findView<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@ComicCameraActivity.displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.apply {
                    targetRotation = view.display.rotation
                }
            }
        } ?: Unit
    }

    /**
     * Order matters: the executor and display listener are set up before the posted runnable calls
     * startCamera, which uses the executor for the analyzer.
     */
    override fun initCore(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Fills imagePaths with existing gallery image files before the camera starts.
        queryImages(this)
        // Decides later in saveImage whether a MediaStore row and scan broadcast are produced.
        isTake = intent.getBooleanExtra("isTake", false)
        val type = intent.getIntExtra("type", 1)

        // Counter stops at 10: a stored 9 becomes 10, and 10 stays 10. The cast throws if the
        // stored value is not an Int.
        val dialogShowCount = PrefsCache.getInstance().get("comera_dialog_count",0) as Int
        if (dialogShowCount < 10) {
            PrefsCache.getInstance().put("comera_dialog_count",dialogShowCount + 1)
        }

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Every time the orientation of device changes, update rotation for use cases
        displayManager.registerDisplayListener(displayChangeListener, null)

        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posting defers the read until the view is attached, so its display is available for
        // displayId and for the metrics and rotation startCamera reads.
        findView<PreviewView>(R.id.previewView)!!.post {

            // Keep track of the display in which this view is attached
            displayId =
                findView<PreviewView>(R.id.previewView)!!.display.displayId

            // Set up the camera and its use cases
            startCamera()
        }

        // Flash toggles only between OFF and ON. The live capture use case is updated directly,
        // and startCamera also reads flashMode, so the choice survives a camera switch.
        findView<ImageView>(R.id.iv_light)!!.setOnClickListener {
            BannerHelper.bindClick(this) {
                if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    flashMode = ImageCapture.FLASH_MODE_ON
                } else {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                }
                imageCapture?.flashMode = flashMode
            }
        }
        findView<ImageView>(R.id.iv_close)!!.setOnClickListener { finish() }
        findView<ImageView>(R.id.tv_switch_camera)!!.apply {
            ClickDelegate.bind(this, object : ClickDelegate.OnClickCallback {
                override fun onClick() {
                    BannerHelper.bindClick(this@ComicCameraActivity) {
                        switchCamera()
                    }
                }
            })
        }
        findView<ImageView>(R.id.iv_take_picture)!!.apply {
            ClickDelegate.bind(this, object : ClickDelegate.OnClickCallback {
                override fun onClick() {
                    takePhoto()
                }
            })
        }
    }

    /**
     * shutdown lets queued tasks finish but accepts no new ones; the listener removals pair with
     * the registrations in initCore and onStart.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()

        displayManager.unregisterDisplayListener(displayChangeListener)
        orientationListener.disable()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; the string "111" finishes the activity unless it is already
     * finishing, and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if ("111" == fromMsg) {
            if (!this.isFinishing)
                finish()

        }
    }

    override fun onStart() {
        super.onStart()
        // Enabled on each start but disabled only in onDestroy.
        orientationListener.enable()
    }

    override fun getLayoutId(): Int = R.layout.comic_activity_comic_camera

    override fun initView() {
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        // Used for the first setup and after every switchCamera; the whole setup runs on the main
        // executor once the provider future completes.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            // On failure a toast is shown and the listener returns before anything is assigned or
            // bound.
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            val metrics = DisplayMetrics().also {
                findView<PreviewView>(R.id.previewView)!!.display.getRealMetrics(it)
            }
            val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
            // Read once here and applied to all three builders as their initial target rotation.
            val rotation = findView<PreviewView>(R.id.previewView)!!.display.rotation

            // CameraProvider
            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // Preview
            preview = Preview.Builder()
                .setTargetResolution(Size(1080, 1920))
                // Set initial target rotation
                .setTargetRotation(rotation)
                .build()

            // ImageCapture
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()

            // ImageAnalysis
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
                .apply {
                    // Each frame is closed at once so the next one can be delivered.
                    setAnalyzer(cameraExecutor) { image ->
                        val rotationDegrees = image.imageInfo.rotationDegrees
                        image.close()
                    }
                }

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            // A binding failure is only logged, and the surface provider is then never attached,
            // so the preview stays blank.
            try {
                // A variable number of use-cases can be passed here -
                // camera provides access to CameraControl & CameraInfo
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalyzer
                )

                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(findView<PreviewView>(R.id.previewView)!!.surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Scans every MediaStore image row, keeps paths whose extension is jpg, png, jpeg or bmp in
     * any case and whose file exists, and returns them in reverse order. Returns null when the
     * cursor is null or empty, otherwise the imagePaths field itself.
     */
    fun queryImages(context: Context): MutableList<String>? {
        imagePaths.clear()
        val allImgPaths = ArrayList<String>()
        val imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = context.contentResolver.query(imgUri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Extension is the text after the first dot in the whole path, e.g.
                // "/storage/img.PNG" gives "PNG", which lowercases to a match.
                val ext = path.substring(path.indexOf(".") + 1, path.length)
                if (!ext.lowercase().equals("jpg") && !ext.lowercase().equals("png") && !ext.lowercase()
                        .equals("jpeg") && !ext.lowercase().equals("bmp")
                ) continue
                if (!File(path).exists()) continue
                allImgPaths.add(path)
            }
            // No sort order is requested, so reversing puts the provider's last rows first.
            val list: List<String> = allImgPaths.reversed()
            imagePaths.addAll(list)
            return imagePaths
        }
        return null
    }

    /**
     * Resolves a file path from the URI, then branches on the manufacturer name, uppercased with
     * Locale.CHINESE, combined with Android Q or newer: two names leave the file untouched, a
     * third rewrites only back camera shots, and all other devices rewrite only front camera
     * shots. Rewriting flips the image horizontally and overwrites the same path as PNG, where the
     * quality value 90 has no effect. It then sets the result and finishes.
     */
    private fun saveImage(uri: Uri?) {
        val path = FileUtils.getPath(this, uri)
        if (Build.MANUFACTURER.uppercase(Locale.CHINESE) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase(Locale.CHINESE) == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase(Locale.CHINESE) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val originBitmap = BitmapFactory.decodeFile(path)
            // A non-zero degree from readPictureDegree first passes through rotateBitmap, and the
            // horizontal flip is applied afterwards.
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                //可能旋转bitmap
                val degree: Int = BannerHelper.readPictureDegree(path)
                var rotatedBitmap = originBitmap
                //旋转bitmap保证图片方向是对的
                if (degree != 0) {
                    rotatedBitmap = BannerHelper.rotateBitmap(originBitmap, degree)
                }
                //镜像bitmap，保证最终保存的图片与取景框中的预览是一致的
                val matrix = Matrix()
                // A scale of -1 on x mirrors left to right; createBitmap shifts the result back
                // into bounds, so the pixel at x 0 ends at x width minus 1.
                matrix.postScale(-1f, 1f)
                //创建一个新的bitmap
                val mirrorBitmap = Bitmap.createBitmap(
                    rotatedBitmap,
                    0,
                    0,
                    rotatedBitmap.width,
                    rotatedBitmap.height,
                    matrix,
                    true
                )

                //保存图片
                val saveFile = File(path)
                if (!File(path).exists()) {
                    File(path).mkdirs()
                }
                // Any exception while writing is swallowed, and the method still goes on to set
                // the result and finish.
                try {
                    val saveImgOut = FileOutputStream(saveFile)
                    if (mirrorBitmap.compress(
                            Bitmap.CompressFormat.PNG, 90, saveImgOut
                        )
                    ) {
                        saveImgOut.flush()
                        saveImgOut.close()
                    }
                } catch (e: Exception) {

                }
            }
        } else {
            // Front camera shots are flipped without any rotation step, on top of whatever
            // mirroring takePhoto requested through metadata.
            if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                val originBitmap = BitmapFactory.decodeFile(path)
                val matrix = Matrix()
                matrix.postScale(-1f, 1f)
                //创建一个新的bitmap
                val mirrorBitmap = Bitmap.createBitmap(
                    originBitmap,
                    0,
                    0,
                    originBitmap.width,
                    originBitmap.height,
                    matrix,
                    true
                )
                //保存图片
                val saveFile = File(path)
                if (!File(path).exists()) {
                    File(path).mkdirs()
                }
                try {
                    val saveImgOut = FileOutputStream(saveFile)
                    if (mirrorBitmap.compress(
                            Bitmap.CompressFormat.PNG, 90, saveImgOut
                        )
                    ) {
                        saveImgOut.flush()
                        saveImgOut.close()
                    }
                } catch (e: Exception) {

                }
            }
        }
        // With isTake set, a MediaStore row is inserted except for two of the manufacturer and
        // Android Q combinations, and a scan is broadcast in every case. Both branches return the
        // same extra, a file path string under the key "imageUri".
        if (isTake) {
            if (!(Build.MANUFACTURER.uppercase(Locale.CHINESE) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !(Build.MANUFACTURER.uppercase(
                    Locale.CHINESE
                ) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // The `!!` throws if the insert returns null.
                val uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )!!
            }
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")
                )
            )
            setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        } else {
            setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        }
        // The activity always closes after the first handled photo.
        finish()
    }

    /**
     * Any selector other than the back camera becomes the back camera; startCamera then unbinds
     * all use cases and rebuilds them, including imageCapture.
     */
    fun switchCamera() {
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    private fun takePhoto() {
        // A tap before the provider listener has built imageCapture does nothing.
        val imageCapture = imageCapture ?: return
        // Mirroring is the inverse of the "camera_mirror" preference. With nothing stored, the
        // back camera gets false and is not reversed, while the front camera gets true and is
        // reversed.
        val metadata = ImageCapture.Metadata()
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !SharedPrefs.getDefaultInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !SharedPrefs.getDefaultInstance().getBoolean("camera_mirror", false)
        }
        // Recreates the folder on each capture if it is missing.
        if (!File(saveDir).exists()) {
            File(saveDir).mkdirs()
        }
        // Files are named by milliseconds, so two captures in the same millisecond would share one
        // path.
        val photoFile = File(saveDir, "${System.currentTimeMillis()}.png")
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()
        // Callbacks arrive on cameraExecutor, which is why the UI work below goes through
        // runOnUiThread.
        imageCapture.takePicture(outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // Errors are only logged; the viewfinder stays up, so the user can tap again.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    if (output.savedUri == null) {
                        imageUri = Uri.fromFile(photoFile)
                    } else {
                        imageUri = output.savedUri
                    }
                    // Show the taken photo and save it
                    runOnUiThread {
                        // Hides the viewfinder and controls and shows the captured image before
                        // saveImage rewrites the file and finishes.
                        findView<PreviewView>(R.id.previewView)!!.visibility = View.GONE
                        findView<RelativeLayout>(R.id.rl_take_picture)!!.visibility = View.GONE
                        findView<ImageView>(R.id.iv_take_image_show)!!.visibility = View.VISIBLE
                        findView<RelativeLayout>(R.id.rl_setting_take_camera)!!.visibility = View.GONE
                        Glide.with(this@ComicCameraActivity).load(imageUri)
                            .into(findView<ImageView>(R.id.iv_take_image_show)!!)
                        saveImage(imageUri)
                    }
                }
            })
    }

    /**
     *  Detecting the most suitable ratio (4:3 or 16:9) for dimensions provided in @params by
     *  counting absolute of preview ratio to one of the provided values.
     *
     *  @param width - preview width
     *  @param height - preview height
     *  @return suitable aspect ratio
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // Example: 1080 by 2340 gives 2.167, which is 0.833 from 4:3 and 0.389 from 16:9, so 16:9
        // wins; ties go to 4:3.
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * The return type is inferred at each call site, and the result is null when the id is not in
     * the layout.
     */
    fun <T : View> findView(id: Int): T? {
        return findViewById(id)
    }
}
