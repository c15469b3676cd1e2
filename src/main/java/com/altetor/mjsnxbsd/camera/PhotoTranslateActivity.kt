/*
 * Shows a captured photo for translation and lets the user save the translated result. The photo
 * path and the language codes and names arrive as intent extras. The photo is displayed at once,
 * then compressed and handed to AccessTokenTask on a background coroutine. Once
 * translatedImageBase64 and translatedBitmap are set, tapping the image switches between the
 * original and the translated picture, and a hint shows for about three seconds. Saving writes
 * translatedBitmap to a PNG, inserts a FileItem through the view model, and closes the screen with
 * result 996 when the view model reports the matching tag.
 */
package com.altetor.mjsnxbsd.camera

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.ScanProgressDialog
import com.zj.magnifier.moremultiple.R
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import app.core.helper.MmkvUtils
import app.core.helper.DateUtils
import app.dialog.ConfirmDialog2
import com.app.translate.camera.CheckPasteAction
import com.app.translate.camera.TranslateCallbackImpl
import com.app.translate.camera.TranslationFetcher
import app.core.helper.FileUtils
import app.file.dao.FileItem
import app.permission.util.BannerHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class PhotoTranslateActivity : BaseVmActivity<CameraViewModel>() {
    var confirmDialog: ConfirmDialog2? = null
    var disposable: Disposable? = null
    private var translationDialog: LanguagePickerDialog? = null

    private var photos: String? = null
    var translatedBitmap: Bitmap? = null

    var isFinished: Boolean = false
    private var noTextDialog: ConfirmDialog2? = null
    private var scanProgressDialog: ScanProgressDialog? = null
    var translatedImageBase64: String? = null
    /**
     * These defaults apply only until initViews reads the "from", "to", "fromTxt" and "toTxt"
     * extras, which replace all four whenever an intent is present.
     */
    var fromLanguage: String = "auto"     // 默认自动检测
    var toLanguage: String = "en"         // 默认目标语言为英语
    var fromLanguageName: String = "自动检测"
    var toLanguageName: String = "英语"
    /**
     * 1 means iv_translation_content shows translatedBitmap (the translated image). 0 means it shows
     * the original photo.
     */
    var displayMode = 1


    override fun initData() {
    }

    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    override fun bindViewModel() {
        mViewModel.run {
        }
    }

    /**
     * Back never leaves the screen directly; it shows the same confirmation as the close and back
     * icons.
     */
    override fun onBackPressed() {
        confirmExit()

    }

    override fun initViews(savedInstanceState: Bundle?) {

        val rlTop =
            findViewById<RelativeLayout>(R.id.rl_top)
        ImmersiveHelper.setupTopBar(this, rlTop)
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(View.OnClickListener { confirmExit() })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { confirmExit() })
        if (getIntent() != null) {
            var intent: Intent = getIntent();
            photos = intent.getStringExtra("photos");
            fromLanguage = intent.getStringExtra("from").toString()
            toLanguage = intent.getStringExtra("to").toString()

            // 获取语言名称
            fromLanguageName = intent.getStringExtra("fromTxt").toString()
            toLanguageName = intent.getStringExtra("toTxt").toString()
            // 设置初始显示文本
            findViewById<TextView>(R.id.tv_form).setText(fromLanguageName)
            findViewById<TextView>(R.id.tv_to).setText(toLanguageName)
        }
        // The photo is shown and compression starts only when a path was passed, because
        // showCapturedResult dereferences photos with !!.
        if (photos != null) {
            Glide.with(this).load(photos).into(
                findViewById<ImageView>(R.id.iv_translation_content)
            )
            showCapturedResult()

        }
        ClickDelegate.bindClick(findViewById<TextView>(R.id.tv_save), object : ClickDelegate.ClickListener {

            override fun onClick() {
                // Both the save and retake buttons run their action through
                // BannerHelper.requestPermission rather than acting directly.
                BannerHelper.requestPermission(this@PhotoTranslateActivity, CheckPasteAction(this@PhotoTranslateActivity))

            }

        })
        ClickDelegate.bindClick(findViewById<TextView>(R.id.tv_agin_shoot), object : ClickDelegate.ClickListener {

            override fun onClick() {
                BannerHelper.requestPermission(this@PhotoTranslateActivity, RetakeConfirmAction(this@PhotoTranslateActivity))
            }
        })

        ClickDelegate.bindClick(findViewById<ImageView>(R.id.iv_translation_content), object : ClickDelegate.ClickListener {

            override fun onClick() {
                // Until both translated values exist, a tap on the image does nothing, so the
                // original stays on screen.
                if (!translatedImageBase64.isNullOrEmpty() && translatedBitmap != null) {
                    // For example, displayMode 1 loads the original photo and becomes 0, and the
                    // hint then reads as an offer to switch back to the translation. A second tap
                    // restores the bitmap and returns to 1.
                    if (displayMode == 1) {
                        if (photos != null) {
                            Glide.with(this@PhotoTranslateActivity).load(photos).into(
                                findViewById<ImageView>(R.id.iv_translation_content)
                            )
                        }
                        displayMode = 0

                    } else {
                        findViewById<ImageView>(R.id.iv_translation_content)
                            .setImageBitmap(translatedBitmap)
                        displayMode = 1

                    }
                    // The previous timer is disposed before a new one starts. Its doFinally hides
                    // the hint, so disposing it after the new start would hide the fresh hint at
                    // once.
                    disposable?.dispose()
                    startHintTimer(displayMode)
                }

            }
        })

        ClickDelegate.bindClick(findViewById<RelativeLayout>(R.id.ly_translation), object : ClickDelegate.ClickListener {

            override fun onClick() {
                // The picker is created once and reused, while its callback is reassigned on every
                // open.
                if (translationDialog == null) {
                    translationDialog = LanguagePickerDialog(this@PhotoTranslateActivity)
                }
                translationDialog?.showWithBackStack(supportFragmentManager)
                translationDialog?.callback = TranslateCallbackImpl(this@PhotoTranslateActivity)
            }
        })



    }
    /**
     * Stores the mode, then shows a hint that names what the next tap will switch to.
     * intervalRange(0, 4, 0, 1 s) emits 0, 1, 2 and 3 at zero to three seconds and then completes.
     * The emitted values are ignored, and doFinally hides the hint on completion or on dispose.
     */
    fun startHintTimer(type: Int) {
        this.displayMode = type
        findViewById<TextView>(R.id.tv_qh).setVisibility(View.VISIBLE)
        if (displayMode == 1) {
            findViewById<TextView>(R.id.tv_qh).setText("点击图片切换原图")
        } else {
            findViewById<TextView>(R.id.tv_qh).setText("点击图片切换译图")
        }
        // The subscription is kept so a later tap or onDestroy can cancel it.
        disposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Consumer { aLong: Long? -> })
            .doFinally(Action {
                findViewById<TextView>(R.id.tv_qh).setVisibility(View.GONE)
            })
            .subscribe()
    }
    /**
     * 保存图片并写入数据库
     */
    fun saveCapturedImage() {
        // 确保对话框已创建
        if (scanProgressDialog == null) {
            scanProgressDialog = ScanProgressDialog(this@PhotoTranslateActivity, 1)
        }

        // 显示“处理中”
        scanProgressDialog?.showWithBackStack(supportFragmentManager)

        // The file is named after the current epoch milliseconds with a .png suffix.
        val file: File = FileUtils.createFile(this, System.currentTimeMillis().toString() + ".png")
        // translatedBitmap must already be set here; the !! throws if it is still null.
        if (BannerHelper.saveBitmap(translatedBitmap!!, file)) {
            val now = System.currentTimeMillis()
            val fileItem = FileItem()
            fileItem.setFlag(false)
            fileItem.setTitle("拍照翻译" + DateUtils.formatTime(now))
            fileItem.setTime(now)
            fileItem.setType(0)
            fileItem.setCount(6)
            // The images field holds a JSON array with the single absolute path of the saved PNG.
            val images: MutableList<String> = ArrayList<String>()
            images.add(file.absolutePath)
            val json = Gson().toJson(images)
            fileItem.setImages(json)
            // This tag must match the value checked in the keyEvent observer below. Only
            // that value dismisses the progress dialog and finishes the screen.
            mViewModel.insertFile(fileItem, "translation_save_insert")

            // The observer reacts only to the matching tag; any other keyEvent value leaves the
            // dialog shown and the screen open.
            mViewModel.keyEvent.observe(this@PhotoTranslateActivity
            ) { event ->
                if (event == "translation_save_insert") {
                    scanProgressDialog?.dismiss()
                    // Stores a persisted "isrefresh" flag as true before leaving.
                    MmkvUtils.put("isrefresh", true)
                    ToastUtils.showLong("保存成功")
                    // The caller receives result code 996 with an empty intent.
                    setResult(996, Intent())
                    finish()

                }
            }
        }
    }

    /**
     * The request runs in a coroutine started on the main dispatcher. filePart must be non-null,
     * or the !! throws inside that coroutine.
     */
    fun uploadTranslation(
        lang: String,
        params: HashMap<String, RequestBody>,
        filePart: MultipartBody.Part?
    ) {
        // 在主线程启动协程（请求本身挂起在 Retrofit 的线程上，结果直接更新界面）
        CoroutineScope(Dispatchers.Main).launch {
            TranslationFetcher(this@PhotoTranslateActivity, lang, params, filePart!!).fetch()


        }

    }

    /**
     * 创建文本请求体
     */
    fun createTextBody(obj: String): RequestBody {
        // Wraps a plain string as a form field body labelled with the multipart/form-data media
        // type.
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
    }

    /**
     * 创建文件 Part
     */
    fun createFilePart(file: File, paramName: String): MultipartBody.Part? {
        val requestFile = RequestBody.create("File".toMediaTypeOrNull(), file)
        // The form field is named paramName and carries the file's own name as the upload file
        // name.
        return MultipartBody.Part.createFormData(paramName, file.name, requestFile)
    }
    override fun getLayoutId(): Int {
        return R.layout.camera_activity_translation
    }

    /**
     * Hides the retake and save buttons, shows the close icon, and shows the scanner overlay with
     * empty text while processing runs. Luban then compresses the photo, leaving files under 100
     * KB as they are. onSuccess starts AccessTokenTask on the IO dispatcher with the compressed
     * file, while onStart and onError do nothing.
     */
    fun showCapturedResult() {

        findViewById<ImageView>(R.id.iv_close).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_agin_shoot).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_save).setVisibility(View.GONE)
        findViewById<QrScanOverlayView>(R.id.scanner_view).setText("")
        findViewById<QrScanOverlayView>(R.id.scanner_view).setVisibility(View.VISIBLE)
        Luban.with(this)
            .apply {
                // photos is non-null here because initViews calls this only after checking it.
                load(photos!!)
                ignoreBy(100)
                setCompressListener(object : OnCompressListener {

                    override fun onSuccess(file: File) {
                        CoroutineScope(Dispatchers.IO).launch {
                            AccessTokenTask(this@PhotoTranslateActivity,file).execute()
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onStart() {
                    }

                })
            }.launch()
    }

    /**
     * The dialog is built on first use; its listener, title and content are set again on every
     * call, and the title and content are set after show. Confirming finishes the activity, while
     * dismissing keeps the user on the screen.
     */
    private fun confirmExit() {
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialog2(this@PhotoTranslateActivity, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        confirmDialog?.setOnClickListen(object : ConfirmDialog2.ConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        confirmDialog?.show()
        confirmDialog?.setTitle("提示")
        confirmDialog?.setContent("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * 显示无内容
     */
    fun showNoTextDialog() {
        // The dialog is created once and reused; confirming it closes the screen.
        if (noTextDialog == null) {
            noTextDialog = ConfirmDialog2(
                this@PhotoTranslateActivity,
                "",
                "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
                false
            )
        }
        this.noTextDialog!!.show()
        noTextDialog?.setOnClickListen(object : ConfirmDialog2.ConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a running hint timer so it does not outlive the activity.
        disposable?.dispose()
    }
}
