/*
 * Shows a Photo passed in through the intent, then, on "下一步", compresses its first image with
 * Luban, gets a token through OcrAuth and sends the compressed picture as base64 to the view
 * model's stretchRestore. The reply arrives through stretchResult and goes to showResult, which
 * saves it as a PNG, shows it, inserts a FileItem record and relabels the right button. The right
 * button's text acts as the page state: it picks upload or rename, and rename uses the fileItem
 * that showResult created.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import app.core.helper.FileUtils
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.core.helper.FileUtils.readFileBytes as readFileByBytes
import app.file.dao.FileItem
import com.app.userprofile.StretchRestoreResponse
import com.lantetor.nausjiz.Photo
import app.core.share.util.OcrAuth
import app.ui.dialog.InputDialog
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.ScanProgressDialog
import com.zj.magnifier.moremultiple.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * 图像恢复页面
 */
class RestoreImageActivity: BaseVmActivity<CameraViewModel>() {
    /**
     * Created on the first upload click and reused after that. It is dismissed when a result
     * arrives or when compression or reading fails.
     */
    var progressDialog: ScanProgressDialog? = null
    var inputDialog: InputDialog? = null

    /**
     * Set from the "photos" extra. Upload and rename dereference it and its first path with !!, so
     * the page expects a Photo with at least one path.
     */
    var photo: Photo? = null
    /**
     * Stays null until showResult runs. The rename branch only opens after showResult relabels the
     * button, so fileItem!! there depends on that order.
     */
    var fileItem: FileItem? = null
    // 页面布局资源 id
    override fun getLayoutId() = R.layout.activity_restore_image

    override fun createViewModel(): CameraViewModel {
        return getViewModel()
    }

    override fun bindViewModel() {
        // Results are delivered only while this activity's lifecycle allows it.
        mViewModel.stretchResult.observe(this, ::showResult)
    }

    // 显示恢复后的图片并存为记录，之后右侧按钮改为重命名
    private fun showResult(result: StretchRestoreResponse) {
        val dir = File(FileUtils.getRootDir(), getString(R.string.app_name))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "${System.currentTimeMillis()}.png")
        // The response image is base64 without line breaks, and its decoded bytes are written
        // unchanged.
        file.writeBytes(Base64.decode(result.image, Base64.NO_WRAP))
        Glide.with(this).load(file).into(findViewById<ImageView>(R.id.iv_tensile_content))
        fileItem = FileItem()
        // The record takes whatever the title view shows at this moment, normally "图像恢复".
        fileItem!!.title = findViewById<TextView>(R.id.tv_title).text.toString()
        fileItem!!.time = System.currentTimeMillis()
        // Stored as a JSON array holding one absolute path.
        fileItem!!.images = Gson().toJson(arrayListOf(file.absolutePath))
        mViewModel.insertFile(fileItem!!, "save_tensile_insert")
        PrefsUtil.putBoolean("isrefresh", true)
        progressDialog?.dismiss()
        // After this relabel, the next click on the right button renames instead of uploading
        // again.
        findViewById<TextView>(R.id.tv_right).text = "重命名"
    }

    override fun initData() {}

    private fun compressAndUpload() {
        val builder = Luban.with(this)
        builder.load(photo!!.paths!![0])
        // Luban leaves files below 100 KB uncompressed.
        builder.ignoreBy(100)
        builder.setCompressListener(object : OnCompressListener {
            override fun onStart() {}
            override fun onSuccess(saveFile: File) {
                // The token reaches onResult as str, and the upload is built only inside this
                // callback.
                OcrAuth.setup(this@RestoreImageActivity, null,
                    object : OcrAuth.TokenListener {
                        override fun onResult(str: String?) {
                            try {
                                val bytes = readFileByBytes(saveFile.absolutePath)
                                // NO_WRAP keeps the base64 on one line, matching the decode in
                                // showResult.
                                val imageBase64 = String(Base64.encode(bytes, Base64.NO_WRAP))
                                val params = HashMap<String, String>()
                                params["image"] = imageBase64

                                // If the token is null or empty, no request is sent.
                                if (!str.isNullOrEmpty()) {
                                    mViewModel.stretchRestore(str, params)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                progressDialog?.dismiss()
                            }
                        }

                    })

            }
            // A picture that can't be read or compressed closes the progress dialog, as a failed
            // read above does.
            override fun onError(e: Throwable) {
                progressDialog?.dismiss()
            }
        })
        // Compression starts here, and the listener above runs later.
        builder.launch()
    }
    override fun initViews(savedInstanceState: Bundle?) {
        ImmersiveHelper.applyTo(this, findViewById<RelativeLayout>(R.id.rl_top))
        //获取传过来的数据
        val intent = intent
        if (intent != null) {
            val photos = intent.getParcelableExtra<Photo>("photos")
            photo = photos
        }
        //回显图片
        if(photo!=null){
            Glide.with(this).load(photo!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_tensile_content));
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v ->
            onBackClick(v)
        }

        findViewById<TextView>(R.id.tv_title).text ="图像恢复"
        findViewById<TextView>(R.id.tv_right).text ="下一步"
        ClickDelegate.bind(findViewById(R.id.tv_right), object : ClickDelegate.OnClick {
            override fun onClick() {
                // The trimmed label decides the branch, and any other text does nothing.
                if(findViewById<TextView>(R.id.tv_right).text.toString().trim()=="下一步"){
                    //进度弹窗
                    if(progressDialog==null){
                        progressDialog = ScanProgressDialog(this@RestoreImageActivity, 2)
                    }
                    progressDialog!!.showWithBackStack(supportFragmentManager)
                    progressDialog!!.updateProgress(0, 2)
                    compressAndUpload()
                }else if(findViewById<TextView>(R.id.tv_right).text.toString().trim()=="重命名"){
                    //命名
                    if(inputDialog==null){
                        // The dialog is built once. Its defaults come from photo.title and the
                        // current title view, and later clicks reuse the same dialog.
                        val  text = photo!!.title
                        val  title = findViewById<TextView>(R.id.tv_title).text.toString().trim()
                        inputDialog = InputDialog(this@RestoreImageActivity, "重命名", title, text)
                    }

                    // The listener is set again on every click, before show.
                    inputDialog!!.setOnConfirmListener(object : InputDialog.OnConfirmListener {
                        override fun onConfirm(content: String?) {
                            // Empty or null input leaves the record and title unchanged.
                            if (!content.isNullOrEmpty()) {
                                fileItem!!.title = content
                                mViewModel.updateFile(fileItem!!, "update_tensile_insert")
                                // The title view changes only once keyEvent reports the
                                // "update_tensile_insert" key sent with updateFile.
                                mViewModel.keyEvent.observe(this@RestoreImageActivity
                                ) { info ->
                                    if (info.equals("update_tensile_insert")) {
                                        PrefsUtil.putBoolean("isrefresh", true)
                                        findViewById<TextView>(R.id.tv_title).text =  content
                                    }
                                }
                            }
                        }
                    })
                    inputDialog!!.show() // 设置回调之后再显示
                }

            }
        })
    }
    /**
     * Sets the isFirst flag before closing the page.
     */
    private fun onBackClick(view: View) {
        PrefsUtil.putBoolean("isFirst", true)
        finish()
    }
}
