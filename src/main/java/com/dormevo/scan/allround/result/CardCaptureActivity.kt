/*
 * Runs a camera capture screen that takes one or several photos with CameraX, or picks them from
 * the album, and passes them on for editing or back to the caller. Intent extras set the function
 * type, append mode and its limit. The view model then supplies the function list and, for card
 * scanning, the card types that set the per-type photo limit and guide overlay. Each shutter press
 * saves a file on a single-thread executor, and the main thread adds its path to photoPaths until
 * single mode, maxNumber or a two-sided card ends the round and savePhoto builds a Photo. A
 * barcode analyzer runs beside the preview and keeps the latest decoded text for that Photo, and
 * the camera is unbound on pause and bound again on resume.
 */
package com.dormevo.scan.allround.result

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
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
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cyvanex.camera.CameraViewModel
import com.app.userprofile.CertTypeItem
import app.ui.dialog.ConfirmDialog
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.altetor.mjsnxbsd.comiccamera.DocumentPhotoActivity
import com.google.common.util.concurrent.ListenableFuture
import com.google.zxing.MultiFormatReader
import com.lantetor.nausjiz.Photo
import app.permission.util.BannerHelper.applyPermission
import app.permission.util.cameraPermissions
import app.permission.util.BannerHelper.requestPermission
import app.permission.util.BannerHelper.runAfterCheck
import app.permission.util.storagePermissions
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.core.helper.DateUtils
import app.core.helper.ToastUtils
import com.ui.adapter.CertTypeAdapter
import com.zj.magnifier.moremultiple.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

/**
 * The companion object at the end exposes most private fields and methods as internal functions
 * that take the activity, so other code in the module can read or drive this state as well as the
 * screen's own callbacks.
 */
class CardCaptureActivity : BaseVmActivity<CameraViewModel>() {

    // ==================== 单张/多张模式 ====================
    var maxNumber = 20
        /**
         * Only this class sets maxNumber. refreshContentTypeView and applyCardType set it to 20,
         * or to 2 for two-sided cards, and append mode replaces that value with selectorNumber.
         */
        private set
    /**
     * Read from the intent extra "contentType" with a default of 0. It chooses the layout in
     * refreshContentTypeView, the label in savePhoto and the forwarding in onActivityResult, and
     * mode 0 of handleModeChange changes it.
     */
    private var contentType = 0
    /**
     * Read from the intent only in append mode; otherwise showCardGuide sets it. It is passed on
     * to ImageEditActivity and DocumentPhotoActivity.
     */
    private var cardType: String? = null
    /**
     * Zero outside append mode. The value 1 also locks single-shot mode, while other nonzero
     * values keep the tab toggle for some function types.
     */
    private var isAgain = 0               // 是否为追加模式
    private var selectorNumber = 0        // 追加模式下支持的最大数量
    private var selectedIndex = 0
    /**
     * Set only in onPause. onResume binds the camera only when this is set, so a camera permission
     * granted while the screen was away takes effect on return.
     */
    private var needRestartCamera = false

    /**
     * Absolute paths of the photos in the current round, in shot order. resetCapture assigns a new
     * list instead of clearing this one, so a Photo built from the old list keeps its entries.
     */
    private var photoPaths: MutableList<String> = mutableListOf()
    // 取景时识别到的二维码内容，随照片一起保存
    @Volatile
    private var qrText: String? = null

    // ==================== 相机 ====================
    internal var imageCapture: ImageCapture? = null
    /**
     * Set in bindCamera once the provider future completes. It stays null until then, so onPause
     * skips unbinding if the camera was never bound.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Created in initCameraView and shut down in onDestroy. It runs the barcode analyzer and the
     * photo-save callbacks off the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var preview: Preview? = null

    // 闪光灯模式，变更时同步到 ImageCapture
    private var flashMode: Int by Delegates.observable(2) { _, _, newValue ->
        imageCapture?.flashMode = newValue
        // The observable delegate fires only on later assignments, such as the one in
        // initCameraView, and not for its initial value. That initial 2 is
        // ImageCapture.FLASH_MODE_OFF.
        flashIcon = newValue
    }
    /**
     * Assigned only from the flashMode observer, so it follows flashMode after the first change.
     */
    private var flashIcon: Int by FlashModeObserver(2, this)

    // ==================== 弹窗 ====================
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Created on the first showCardGuide call and reused afterwards. Its confirm listener is
     * replaced on every call.
     */
    private var tipDialog: ConfirmDialog? = null

    // ==================== 适配器 ====================
    private val cardTypeAdapter: CertTypeAdapter by lazy { CertTypeAdapter(this) }

    // ==================== DisplayManager 监听 ====================
    private val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }
    private var displayId = 0
    /**
     * Keeps the capture rotation matched to the display when the system reports a display change.
     * One example is a 180-degree turn, which leaves the configuration unchanged and so does not
     * recreate the activity.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // Returns early when the layout has no camera_view. The display check below avoids
            // reading a rotation while the view is detached.
            val view = findViewById<PreviewView>(R.id.camera_view) ?: return
            if (view.display != null) {
                imageCapture?.targetRotation = view.display.rotation
            }
        }
    }

    // 根据设备方向更新拍照旋转角度
    private val orientationListener by lazy {
        // Maps the device's tilt to the capture rotation so that saved photos have the right
        // orientation. The preview's rotation is left alone.
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                // Device degrees grow clockwise while Surface rotations count the other way, so
                // the mapping is reversed. For example, 100 degrees falls in 45..134 and gives
                // ROTATION_270, 270 gives ROTATION_90, and 330 or 10 give ROTATION_0.
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Before the camera is bound this is null and the tilt is ignored; later events
                // apply once binding has happened.
                imageCapture?.targetRotation = rotation
            }
        }
    }

    // ==================== 生命周期 ====================

    override fun getLayoutId(): Int = R.layout.activity_card_capture

    /**
     * Resolves the view model through Koin.
     */
    override fun createViewModel(): CameraViewModel = getViewModel()

    override fun initData() {}

    /**
     * The order of steps matters: initCameraView reads isAgain and contentType from the intent
     * before they are sent to getFuncationData. The answer to that call then drives
     * refreshContentTypeView through bindViewModel.
     */
    override fun preInit(savedInstanceState: Bundle?) {
        PrefsUtil.putBoolean("isFirst1", true)
        ImmersiveHelper.setup(this, findViewById(R.id.ly_top_title))
        ImmersiveHelper.setStatusBar(this, false)
        initCameraView()
        mViewModel.getFuncationData(isAgain, contentType)

        // The back arrow and system back both use mode 4, which finishes the screen only after the
        // user confirms discarding any photos taken.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { handleModeChange(4) }
        findViewById<ImageView>(R.id.iv_cameta_gril).isSelected = false
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            runAfterCheck(this) { onGridClick() }
        }
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            runAfterCheck(this) { onLightClick() }
        }
        findViewById<TextView>(R.id.rb_take_single).setOnClickListener {
            runAfterCheck(this) { onSingleClick() }
        }
        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener {
            runAfterCheck(this) { onMoreClick() }
        }
        // Both album buttons behave the same way. showCameraLayout shows album_button for general
        // functions, and setCardTypeView shows album_button_one for card types.
        ClickDelegate.bind(findViewById<TextView>(R.id.album_button), object : ClickDelegate.OnClickCallback {
            override fun onClick() {
                requestPermission(this@CardCaptureActivity, storagePermissions(), 0) { onAlbumOpened() }
            }
        })
        ClickDelegate.bind(findViewById<TextView>(R.id.album_button_one), object : ClickDelegate.OnClickCallback {
            override fun onClick() {
                requestPermission(this@CardCaptureActivity, storagePermissions(), 0) { onAlbumOpened() }
            }
        })
        // Ends a multi-shot round early and saves whatever photoPaths holds.
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_more_next), object : ClickDelegate.OnClickCallback {
            override fun onClick() {
                runAfterCheck(this@CardCaptureActivity) { savePhoto() }
            }
        })
        // Returns from the card camera to the card type list through mode 3.
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_card_back), object : ClickDelegate.OnClickCallback {
            override fun onClick() {
                handleModeChange(3)
            }
        })
        // With camera permission the shot goes through tryTakePhoto. Without it, a successful
        // permission request only binds the camera, so the user must press the shutter again.
        ClickDelegate.bind(findViewById<ImageView>(R.id.take_photo_button), object : ClickDelegate.OnClickCallback {
            override fun onClick() {
                if (ContextCompat.checkSelfPermission(this@CardCaptureActivity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    tryTakePhoto()
                } else {
                    applyPermission(this@CardCaptureActivity, cameraPermissions(), 2) {
                        onTakePhotoPermissionGranted()
                    }
                }
            }
        })
        // Only taps on an item's icon select a card type, and the position indexes the adapter's
        // current data.
        cardTypeAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_icon) {
                runAfterCheck(this) { onCardTypeItemClick(position) }
            }
        }
    }

    /**
     * funcationList only triggers a layout refresh for the current contentType. certTypes fills
     * the card list, which refreshContentTypeView requests for contentType 1.
     */
    override fun bindViewModel() {
        mViewModel.apply {
            funcationList.observe(this@CardCaptureActivity) { onFunctionListLoaded(it) }
            certTypes.observe(this@CardCaptureActivity) { onCertTypesLoaded(it) }
        }
    }

    // ==================== 具体方法 ====================

    private fun initCameraView() {
        // The screen starts in single mode; refreshContentTypeView and setCardTypeView may change
        // the tab later.
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        // cardType is read only in append mode. In normal card scanning it comes from the chosen
        // list item instead.
        intent?.let {
            contentType = it.getIntExtra("contentType", 0)
            isAgain = it.getIntExtra("isagin", 0)
            selectorNumber = it.getIntExtra("isSelectorqNumber", 0)
            if (isAgain != 0) {
                cardType = it.getStringExtra("cardType")
            }
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        // With a null handler, display events are delivered on the calling thread's looper, which
        // here is the main thread.
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = 2
        // A view's display is available only once the view is attached, so the id is read in a
        // runnable posted after layout.
        findViewById<PreviewView>(R.id.camera_view).post {
            displayId = findViewById<PreviewView>(R.id.camera_view).display.displayId
        }
        // In append mode the caller's limit replaces the default of 20.
        if (isAgain != 0) maxNumber = selectorNumber
        if (contentType == 0) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
        }
        // The camera is bound here only if permission already exists. Otherwise binding waits for
        // the shutter's permission request, or for onResume after a pause.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            initCamera()
        }
    }

    private fun onGridClick() {
        GridToggle(this).invoke()
    }

    private fun onLightClick() {
        // Toggles only between on and off, so starting from FLASH_MODE_OFF the first tap turns the
        // flash on, and auto mode is never chosen here.
        flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON
        else ImageCapture.FLASH_MODE_OFF
    }

    private fun onSingleClick() {
        handleModeChange(1)
    }

    private fun onMoreClick() {
        handleModeChange(2)
    }

    private fun onAlbumOpened() {
        // Card scanning starts a separate picker action; each action is given the activity.
        if (contentType == 1) StartPhotoSelectWithCardTypeAction(this).invoke()
        else StartPhotoSelectAction(this).invoke()
    }

    private fun onTakePhotoPermissionGranted() {
        initCamera()
    }

    private fun onCardTypeItemClick(position: Int) {
        selectedIndex = position
        cardTypeAdapter.selectItem(position)
        // The `!!` throws if the item has no type. showCardGuide stores the type as cardType and
        // shows the start dialog.
        showCardGuide(cardTypeAdapter.data[position].type!!)
    }

    private fun onFunctionListLoaded(list: List<*>?) {
        // The list content is not used; its arrival only triggers a layout refresh for
        // contentType.
        if (list != null) refreshContentTypeView(-1)
    }

    private fun onCertTypesLoaded(list: MutableList<CertTypeItem>?) {
        if (list != null) {
            findViewById<RecyclerView>(R.id.ry_child_function).adapter = cardTypeAdapter
            cardTypeAdapter.setNewData(list)
            // Outside append mode, showing the guide for the first type preselects it. In append
            // mode, the caller's card type is mapped to a list position instead.
            if (isAgain == 0) {
                val type: String = cardTypeAdapter.data[0].type!!
                showCardGuide(type)
            } else {
                val s = cardType
                if (s != null) {
                    // Maps a card name to its adapter position; for example, "护照" selects position
                    // 4, and any name not listed selects position 0. These positions match the
                    // list only if the view model delivers the types in this order.
                    val tap = when (s) {
                        "身份证" -> 1
                        "户口本" -> 2
                        "户口本(双拼)" -> 3
                        "护照" -> 4
                        "驾驶证" -> 5
                        "行驶证" -> 6
                        "卡证" -> 7
                        "卡证(双拼)" -> 8
                        else -> 0
                    }
                    cardTypeAdapter.selectItem(tap)
                    // Passing false makes tv_card_back invisible while keeping its space in the
                    // layout.
                    setCardTypeView(s, false)
                }
            }
        }
    }

    /**
     * Binds only after an onPause, so the first resume leaves binding to initCameraView.
     */
    override fun onResume() {
        super.onResume()
        if (needRestartCamera) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            ) initCamera()
            needRestartCamera = false
        }
    }

    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        PrefsUtil.putBoolean("isFirst", true)
        // Unbinding releases the camera while paused. The flag makes onResume bind it again, or
        // for the first time once the camera permission has been granted meanwhile.
        needRestartCamera = true
        cameraProvider?.let {
            it.unbindAll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown still lets queued analysis or save tasks run but accepts no new ones.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from several screens are dispatched by request and result code through
        // independent ifs, so one result can match more than one branch. Any exception during
        // dispatch is caught and dropped, which leaves the activity open.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 799 only asks for camera permission again and binds the camera once it is
            // granted, whatever the result code.
            if (requestCode == 799) {
                requestPermission(this, cameraPermissions(), 2) { initCamera() }
            }
            // In append mode a picked Photo goes straight back to the caller with result 601.
            // Otherwise it goes on to ImageEditActivity under request 998, like a fresh capture.
            if (requestCode == 700 && resultCode == 701 && data != null) {
                val photo = data.getParcelableExtra<Photo>("photos")
                if (isAgain != 0) {
                    val intent = Intent()
                    intent.putExtra("photos", photo)
                    setResult(601, intent)
                    finish()
                } else {
                    startActivityForResult(
                        Intent(this, ImageEditActivity::class.java)
                            .putExtra("photos", photo)
                            .putExtra("contentType", contentType)
                            .putExtra("cardType", cardType), 998
                    )
                    resetCapture()
                }
            }
            // Result 999 from any screen: for contentType 0, 1 and 4 the returned Photo is
            // forwarded to DocumentPhotoActivity (card scanning also passes cardType) and the
            // screen finishes, while types 2, 3, 5, 7, 8, 9 and 10 just finish. Any other type
            // keeps the screen open, and so does null data for 0, 1 and 4.
            if (resultCode == 999) {
                when (contentType) {
                    1 -> {
                        data?.let { d ->
                            val photo = d.getParcelableExtra<Photo>("photos")
                            startActivity(
                                Intent(this, DocumentPhotoActivity::class.java)
                                    .putExtra("photos", photo)
                                    .putExtra("contentType", contentType)
                                    .putExtra("cardType", cardType)
                            )
                            finish()
                        }
                    }
                    0 -> {
                        data?.let { d ->
                            val photo = d.getParcelableExtra<Photo>("photos")
                            startActivity(
                                Intent(this, DocumentPhotoActivity::class.java)
                                    .putExtra("photos", photo)
                                    .putExtra("contentType", contentType)
                            )
                            finish()
                        }
                    }
                    4 -> {
                        data?.let { d ->
                            val photo = d.getParcelableExtra<Photo>("photos")
                            startActivity(
                                Intent(this, DocumentPhotoActivity::class.java)
                                    .putExtra("photos", photo)
                                    .putExtra("contentType", contentType)
                            )
                            finish()
                        }
                    }
                    5, 2, 3, 8, 9, 10, 7 -> finish()
                }
            }
            // Result 599 closes the screen without setting a result.
            if (resultCode == 599) finish()
        } catch (e: Exception) {
        }
    }

    /**
     * System back behaves exactly like the back arrow.
     */
    override fun onBackPressed() {
        handleModeChange(4)
    }

    /**
     * mode：0 切换功能（type 为新的功能类型），1 单张拍摄，2 多张拍摄，3 拍摄反面，其他为返回。
     * 已有拍摄内容时先弹窗确认。
     */
    private fun handleModeChange(mode: Int, type: Int = 0) {
        // When photos have been taken, every mode, including 1 and 2, first asks for confirmation.
        // Confirming empties the list and repeats the call.
        val paths = photoPaths
        if (paths.size > 0) {
            // The dialog is built once with the wording of the first mode that needs it, and the
            // setContent call after show updates the text for later modes.
            if (confirmDialog == null) {
                val tx = if (mode == 0) "切换将放弃已拍摄页面，确定切换吗？"
                         else "返回将放弃已拍摄页面，确认返回吗？"
                confirmDialog = ConfirmDialog(this, "提示", tx)
            }
            val dialog = confirmDialog!!
            dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onClick() {
                    // resetCapture replaces photoPaths with an empty list, so this re-entry skips
                    // the dialog and carries out the mode.
                    resetCapture()
                    handleModeChange(mode, type)
                }
            })
            // Cancel does nothing here, so photoPaths and the current mode stay as they were.
            dialog.setOnCancelListener(object : ConfirmDialog.OnCancelListener {
                override fun onClick() {}
            })
            dialog.show()
            dialog.setContent(
                if (mode != 0) "返回将放弃已拍摄页面，确认返回吗？"
                else "切换将放弃已拍摄页面，确定切换吗？"
            )
        } else if (mode != 1 && mode != 2) {
            // Mode 3 returns from the card back side. resetCapture selects the single tab, and the
            // next line switches it back to multi.
            if (mode == 3) {
                resetCapture()
                findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
            } else if (mode == 0) {
                // The new type is stored before resetCapture so that its contentType-1 branch sees
                // the new function.
                contentType = type
                resetCapture()
                refreshContentTypeView(type)
            } else {
                // Any mode outside 0 to 3, such as 4 from the back button, closes the screen.
                finish()
            }
        } else {
            // Modes 1 and 2 only restyle the tabs. The capture logic reads the isSelected state
            // that updateTabStyle sets.
            updateTabStyle(mode)
            ToastUtils.show(if (mode == 1) "启用单张拍摄" else "启用多张拍摄")
        }
    }

    /**
     * The selected tab gets the selected text colour and shape, and the other tab gets white text
     * on the option background. tryTakePhoto and onPhotoSaved decide the capture behaviour from
     * isSelected.
     */
    private fun updateTabStyle(type: Int) {
        if (type == 1) {
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.capture_mode_text_selected))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.shape_mode_selected)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.white))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.color.option_selected_bg)
        } else {
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<TextView>(R.id.rb_take_single).isSelected = false
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.capture_mode_text_selected))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.drawable.shape_mode_selected)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.color.option_selected_bg)
        }
    }

    // 拍摄界面的公共布局（证件扫描以外的功能）
    private fun showCameraLayout() {
        // Shows the plain capture row with the light, grid and first album button, and hides the
        // card list, card overlay and back button.
        findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.GONE
        findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
        findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ry_bottom_function)
            .setBackgroundColor(resources.getColor(R.color.white))
    }

    // 追加模式下只允许单张拍摄
    private fun lockSingleMode() {
        // Hiding the toggle stops the user from switching to multi mode, and with single selected
        // every shot is saved at once in onPhotoSaved.
        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
    }

    // 按当前功能类型刷新界面
    private fun refreshContentTypeView(type: Int) {
        // Each branch sets maxNumber and the tab toggle from contentType and isAgain. For example,
        // contentType 2 with isAgain 1 gets selectorNumber and single-shot mode, while isAgain 2
        // keeps 20 and the toggle.
        when (contentType) {
            0 -> {
                showCameraLayout()
                // For contentType 0, any nonzero isAgain takes the caller's limit, but only the
                // value 1 locks single mode.
                if (isAgain == 0) {
                    maxNumber = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxNumber = selectorNumber
                    if (isAgain == 1) {
                        lockSingleMode()
                    } else {
                        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    }
                }
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_cameta_gril).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
                findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.GONE
                findViewById<TextView>(R.id.album_button).visibility = View.VISIBLE
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_card_market).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.card_bar_selected))
                // Card types are fetched here, and onCertTypesLoaded completes this layout when
                // they arrive.
                mViewModel.getCardType()
            }
            2, 4 -> {
                showCameraLayout()
                if (isAgain != 1) {
                    maxNumber = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                } else {
                    maxNumber = selectorNumber
                    lockSingleMode()
                }
            }
            else -> {
                // Function types other than 0, 1, 2 and 4 hide the toggle even outside append
                // mode.
                showCameraLayout()
                if (isAgain != 1) {
                    maxNumber = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                } else {
                    maxNumber = selectorNumber
                    lockSingleMode()
                }
            }
        }
    }

    private fun tryTakePhoto() {
        // Only multi mode checks the limit; in single mode every shot is saved at once.
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            val paths = photoPaths
            // For example, with maxNumber 20 and 20 paths held, the shot is refused and the toggle
            // is hidden.
            if (paths.size == maxNumber) {
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                ToastUtils.show("最多支持拍摄${maxNumber}张")
                return
            }
        }
        takePhoto()
    }

    /**
     * Starts a fresh round: a new empty list, the single tab selected, and the tips and thumbnail
     * area hidden. The flag is only passed on to setCardTypeView.
     */
    private fun resetCapture(flag: Boolean = false) {
        photoPaths = mutableListOf()
        // This runs only while the multi tab is still selected, before the tab is reset, and sets
        // the counter to 0.
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected) {
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
            updateThumbnail()
        }
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.capture_mode_text_selected))
        findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.shape_mode_selected)
        findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.white))
        findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.color.option_selected_bg)
        findViewById<TextView>(R.id.rb_take_single).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.rb_take_more).visibility = View.VISIBLE
        // For card scanning the card view is applied again last. This selects the multi tab again,
        // resets the counter text to "0/2" and restores the per-type limit.
        if (contentType == 1) {
            findViewById<TextView>(R.id.tv_number).text = "0/2"
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            cardType?.let { setCardTypeView(it, flag) }
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
            findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        }
    }

    /**
     * The type is stored as cardType before the dialog appears, so it stays set even if the user
     * never confirms.
     */
    private fun showCardGuide(s: String) {
        cardType = s
        if (tipDialog == null) {
            tipDialog = ConfirmDialog(
                this, "", "与打印A4纸扫描相同，可直接用于开户申请、事务办理", false, "开始制作"
            )
        }
        val dialog = tipDialog!!
        // Confirming starts a round with flag true, which makes the back button visible, and then
        // shows the camera row.
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onClick() {
                resetCapture(true)
                findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_card_back).visibility = View.VISIBLE
            }
        })
        dialog.show()
    }

    /**
     * Sets up card capture in multi mode so a card can collect more than one shot. applyCardType
     * then sets the limit and the overlay.
     */
    private fun setCardTypeView(s: String, flag: Boolean) {
        findViewById<TextView>(R.id.rb_take_single).isSelected = false
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
        findViewById<TextView>(R.id.tv_card_back).visibility =
            if (flag) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.album_button).visibility = View.GONE
        findViewById<TextView>(R.id.album_button_one).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_more).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_child_function).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
        applyCardType(s)
    }

    /**
     * Two-sided types get maxNumber 2 and the others 20; names not listed leave the limit and
     * overlay unchanged. Append mode then overrides this: isAgain 1 forces single mode, and any
     * nonzero isAgain takes selectorNumber, so "身份证" with selectorNumber 5 ends with a limit of 5.
     */
    private fun applyCardType(s: String) {
        when (s) {
            "卡证(双拼)" -> {
                maxNumber = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492927)
            }
            "卡证" -> {
                maxNumber = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492927)
            }
            "护照" -> {
                maxNumber = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492922)
            }
            "户口本" -> {
                maxNumber = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492927)
            }
            "行驶证" -> {
                maxNumber = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492930)
            }
            "身份证" -> {
                maxNumber = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492901)
            }
            "银行卡" -> {
                maxNumber = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492890)
            }
            "驾驶证" -> {
                maxNumber = 20
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492930)
            }
            "户口本(双拼)" -> {
                maxNumber = 2
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_market).setImageResource(2131492926)
            }
        }
        if (isAgain == 1) {
            findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        }
        if (isAgain != 0) maxNumber = selectorNumber
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun initCamera() {
        // The provider future completes asynchronously. Binding runs on the main thread once the
        // provider is ready, and each call binds the camera anew.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener(
            { bindCamera(this@CardCaptureActivity, future) },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun bindCamera(
        activity: CardCaptureActivity,
        future: ListenableFuture<ProcessCameraProvider>
    ) {
        try {
            // The listener runs only after the future completes, so get returns at once or throws
            // the stored failure.
            cameraProvider = future.get()
        } catch (e: InterruptedException) {
            Toast.makeText(activity, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(activity, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }
        // Falls back to ROTATION_0 when the PreviewView is not attached to a display.
        val rotation = findViewById<PreviewView>(R.id.camera_view).display?.rotation ?: 0
        val provider = cameraProvider ?: error("Camera initialization failed.")
        // All three use cases request 1080x1920 with the same rotation; CameraX picks the closest
        // size the device supports.
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()
        val analyzer = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
        // Decoding runs on cameraExecutor. Only non-null results overwrite qrText, so the last
        // code seen stays until another one replaces it.
        analyzer.setAnalyzer(cameraExecutor, BarcodeAnalyzer().apply {
            reader = MultiFormatReader()
            resultCallback = { text -> if (text != null) qrText = text }
        })
        // Unbinding first lets repeated calls from onResume or a permission grant rebind without
        // clashing with earlier use cases.
        provider.unbindAll()
        try {
            provider.bindToLifecycle(
                activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, analyzer
            )
            // The surface provider is attached after binding. If binding throws, the preview gets
            // no surface and the error is only logged.
            preview?.setSurfaceProvider(
                findViewById<PreviewView>(R.id.camera_view).surfaceProvider
            )
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    private fun takePhoto() {
        // Throws IllegalStateException if no camera has been bound yet.
        val imageCapture = imageCapture ?: error("Camera initialization failed.")
        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }
        // Each file is named by its capture time in milliseconds.
        val outputFile = FileUtils.createFile(this, "${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(outputFile)
            .setMetadata(metadata).build()
        imageCapture.takePicture(
            outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                // A failure is only logged. photoPaths stays unchanged, so the user can press the
                // shutter again.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Save callbacks run on cameraExecutor, so the list and view updates are
                    // posted to the main thread.
                    runOnUiThread { onPhotoSaved(outputFile) }
                }
            }
        )
    }

    private fun onPhotoSaved(file: File) {
        photoPaths.add(file.absolutePath)
        // For example, multi mode with maxNumber 20 saves on the 20th photo, and "身份证" in normal
        // scanning has maxNumber 2, so its second photo is saved here.
        if (photoPaths.size == maxNumber || findViewById<TextView>(R.id.rb_take_single).isSelected) {
            savePhoto()
            if (contentType == 1) {
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
            findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
            if (contentType == 1) {
                findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_number).text = "0/2"
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                // 双面证件拍满两张后直接保存，拍完第一张时提示拍摄另一面
                val isIdCard = cardType.equals("身份证")
                val isBookletPair = cardType.equals("户口本(双拼)")
                val isCardPair = cardType.equals("卡证(双拼)")
                // This branch is reached when maxNumber is not 2, for example in append mode with
                // a larger selectorNumber; two-sided cards are still saved after two shots.
                if ((isIdCard || isBookletPair || isCardPair) && photoPaths.size == 2) {
                    savePhoto()
                } else if (isIdCard && photoPaths.size == 1) {
                    findViewById<ImageView>(R.id.iv_market).setImageResource(2131492902)
                } else if (isBookletPair && photoPaths.size == 1) {
                    findViewById<ImageView>(R.id.iv_market).setImageResource(2131492924)
                } else if (isCardPair && photoPaths.size == 1) {
                    findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_number).text = "1/2"
                }
            }
            updateThumbnail()
        }
    }

    /**
     * Shows the photo count and the newest photo, cropped to the centre with 25-pixel rounded
     * corners. With no photos the count shows 0 and the previous image stays.
     */
    private fun updateThumbnail() {
        val paths = photoPaths
        findViewById<TextView>(R.id.tv_phone_number).text = paths.size.toString()
        if (paths.size > 0) {
            val options = RequestOptions().apply {
                transforms(CenterCrop(), RoundedCorners(25))
            }
            Glide.with(this).load(paths[paths.size - 1]).apply(options)
                .into(findViewById<ImageView>(R.id.iv_top_phone))
        }
    }

    /**
     * In append mode every path goes back to the caller with result 601. Otherwise a Photo with a
     * label, a timestamped name, the card type and the last decoded code text goes to
     * ImageEditActivity under request 998.
     */
    private fun savePhoto(score: String? = null) {
        if (isAgain != 0) {
            val photo = Photo(photoPaths)
            val intent = Intent()
            intent.putExtra("photos", photo)
            setResult(601, intent)
            finish()
        } else {
            var ts = ""
            val time = System.currentTimeMillis()
            // The label comes from contentType and starts the name; for example, contentType 2
            // gives "文字识别" followed by DateUtils' formatting of the time.
            when (contentType) {
                0 -> { ts = "文件扫描" }
                1 -> { ts = "证件扫描" }
                2 -> { ts = "文字识别" }
                3 -> { ts = "红酒识别" }
                4 -> { ts = "添加水印" }
                5 -> { ts = "格式转换" }
                7 -> { ts = "营业执照核验" }
                8 -> { ts = "地标识别" }
                9 -> { ts = "车型识别" }
                10 -> { ts = "印章识别" }
            }
            val name = "$ts${DateUtils.formatTimestamp(time)}"
            val cardtype = cardType ?: ""
            val photo = Photo(photoPaths, ts, name, cardtype, 0, time, qrtext = qrText)
            // resetCapture replaces photoPaths instead of clearing it, so the list inside photo
            // keeps its paths while this screen starts a new round behind the edit screen.
            resetCapture()
            startActivityForResult(
                Intent(this, ImageEditActivity::class.java)
                    .putExtra("photos", photo)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", cardType), 998
            )
        }
    }

    /**
     * Goes through flashMode so that writes from outside also reach ImageCapture and flashIcon.
     */
    internal var flashModeValue: Int
        get() = flashMode
        set(value) { flashMode = value }

    /**
     * Applies the same confirmation rules as the on-screen buttons.
     */
    internal fun switchCameraMode(mode: Int) = handleModeChange(mode)

    /**
     * Each accessor takes the activity explicitly to reach private members. openCamera and
     * restartCamera both call initCamera, and setContentType changes the type without refreshing
     * the layout, which refreshContentTypeView does separately.
     */
    companion object {
        internal fun imageCapture(activity: CardCaptureActivity) = activity.imageCapture
        internal fun contentType(activity: CardCaptureActivity) = activity.contentType
        internal fun cardType(activity: CardCaptureActivity) = activity.cardType
        internal fun isAgin(activity: CardCaptureActivity) = activity.isAgain
        internal fun isSelectorNumber(activity: CardCaptureActivity) = activity.selectorNumber
        internal fun cardAdapter(activity: CardCaptureActivity) = activity.cardTypeAdapter
        internal fun setCardTypeField(activity: CardCaptureActivity, type: String) { activity.cardType = type }
        internal fun resetCapture(activity: CardCaptureActivity) = activity.resetCapture()
        internal fun openCamera(activity: CardCaptureActivity) = activity.initCamera()
        internal fun restartCamera(activity: CardCaptureActivity) = activity.initCamera()
        internal fun setTakeMode(activity: CardCaptureActivity, mode: Int) = activity.handleModeChange(mode)
        internal fun setContentType(activity: CardCaptureActivity, type: Int) { activity.contentType = type }
        internal fun refreshContentTypeView(activity: CardCaptureActivity, type: Int) = activity.refreshContentTypeView(type)
    }

}
