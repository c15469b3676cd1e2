/*
 * Shows a composed result for a picture passed in by Intent extras. It compresses the picture with
 * Luban, Base64-encodes the bytes and sends them with `type` to `VisualApiClient`, then decodes
 * the returned content into `imageFile` and plays it as a looping video in place of the preview
 * image. `initCore` must read the extras before `composeImage` starts, because the whole chain
 * uses `imageUri` and `type`. `imageFile` stays null until a successful result arrives, so saving
 * and replay after `onRestart` both check it first. A loading dialog covers the request, and a
 * failure dialog reports errors.
 */
package com.altetor.mjsnxbsd.cartoon

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import java.io.File
import app.cartoon.volcengine.dialog.LoadingDialog
import app.cartoon.volcengine.dialog.FailureDialog as ComposeFailDialog
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import app.cartoon.volcengine.FileUtils
import app.feature.cartoon.volcengine.ResultCallback
import app.cartoon.volcengine.Base64Helper
import app.feature.cartoon.volcengine.VisualApiClient
import app.permission.util.BannerHelper
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 合成完成页面
 */
class PictureComposeActivity2 : BaseActivity() {
    /**
     * Created on first use and reused, so repeated calls to showLoadingDialog never stack more
     * than one spinner.
     */
    private var loadingDialog: LoadingDialog? = null
    private var imageUri: String? = null
    /**
     * Set only in showVideo after a successful response. While it is null, saveImage shows the
     * retry toast and onRestart does nothing.
     */
    private var imageFile: File? = null
    /**
     * Defaults to 1 when the extra is missing. It is passed unchanged as the first argument to
     * VisualApiClient.init.
     */
    private var type = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_compose2
    }

    override fun initCore(bundle: Bundle?) {
        ImmersiveHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_picture_hzp_all))
        //获取传参
        val intent = intent
        if (intent != null) {
            // Both extras are read before composeImage runs, since compression and the request
            // depend on them.
            type = intent.getIntExtra("type", 1)
            imageUri = intent.getStringExtra("imageUri")
        }
        //生成视频
        composeImage()
        //加载图片
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))

        val previewText = findViewById<TextView>(R.id.tv_picture_hzp_save)
        //保存
        ClickDelegate.bind(previewText, object : ClickDelegate.ClickDelegate {
            override fun onClick() {
                // Saving runs only from the permission helper's callback, so it happens after the
                // request is handled rather than on the tap itself.
                BannerHelper.requestPermission(this@PictureComposeActivity2) {
                    saveImage()
                }
            }
        })

        //退出
        findViewById<ImageView>(R.id.iv_picture_hzp_close)
            .setOnClickListener({
                finish()
            })
    }

    override fun initData() {

    }

    override fun onPause() {
        super.onPause()
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView).pause()
    }

    override fun onRestart() {
        super.onRestart()
        // Returning early avoids giving the player a null path when the user comes back before
        // composition has finished or after it failed.
        if (imageFile == null) {
            return
        }
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView).setVideoPath(imageFile?.absolutePath)
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView).start()
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView)
            .setOnCompletionListener(MediaPlayer.OnCompletionListener { mediaPlayer ->
                if (!mediaPlayer.isLooping) {
                    // The first completion restarts playback and turns on looping. MediaPlayer
                    // does not report completion while looping, so this branch runs once per
                    // setVideoPath.
                    mediaPlayer.start()
                    mediaPlayer.isLooping = true
                }
            })
    }

    /**
     * The spinner is shown before compression starts. Every outcome later hides it through
     * dismissLoadingDialog: false for compression or API errors, true on success.
     */
    private fun composeImage() {
        showLoadingDialog()
        val helper = Luban.with(this).load(FileUtils.toFile(imageUri))
        helper.setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onError(error: Throwable) {
                // Download and composition callbacks can arrive off the main thread, so dialog
                // work is posted back to the UI thread, and skipped once the screen is destroyed.
                runOnUiThread({ if (!isDestroyed) dismissLoadingDialog(false) })
            }

            override fun onSuccess(file: File?) {
                // The compressed file, not the original, is read and encoded. This keeps the
                // uploaded payload smaller.
                val bytes = FileUtils.readBytes(file?.absolutePath)
                val image = Base64Helper.encode(bytes)
                // Only `type` and the encoded image vary here; the remaining arguments are fixed
                // values.
                VisualApiClient().init(type, image, "", "", -1, "",
                    object : ResultCallback {
                        override fun error() {
                            runOnUiThread({ if (!isDestroyed) dismissLoadingDialog(false) })
                        }

                        override fun onLoaded(content: String) {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    // The response can arrive after the user has closed the
                                    // screen. Touching dialogs or views then would act on a
                                    // destroyed activity.
                                    if (isDestroyed) return
                                    dismissLoadingDialog(true)
                                    showVideo(content)
                                }
                            })
                        }
                    })
            }
        }).launch()
    }

    /**
     * 显示视频
     */
    private fun showVideo(content: String) {
        // Storing the file here is what enables saveImage and the replay in onRestart.
        imageFile = FileUtils.fromPath(Base64Helper.decode(content))
        // The still preview is hidden so the video view takes its place.
        findViewById<View?>(R.id.iv_picture_hzp_picture).visibility =
            View.GONE
        findViewById<View?>(R.id.sv_picture_hzp_video).visibility = View.VISIBLE
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView).setVideoPath(
            imageFile?.absolutePath
        )
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView).start()
        (findViewById<View?>(R.id.sv_picture_hzp_video) as PictureVideoView)
            .setOnCompletionListener(MediaPlayer.OnCompletionListener { mediaPlayer ->
                if (!mediaPlayer.isLooping) {
                    mediaPlayer.start()
                    mediaPlayer.isLooping = true
                }
            })
    }

    /**
     * 保存图片
     */
    private fun saveImage() {
        if (imageFile != null) {
            val isSuccess = FileUtils.saveToAlbum(this, imageFile!!.absolutePath)
            // Success closes the screen. Failure keeps it open so the user can tap save again.
            if (isSuccess) {
                ToastUtils.showLong("保存完成")
                finish()
            } else {
                ToastUtils.showLong("保存失败")
            }
        } else {
            ToastUtils.showLong("图像合成失败，请重新合成")
        }
    }


    /**
     * 显示等待
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * 隐藏等待
     */
    private fun dismissLoadingDialog(isSuccess: Boolean) {
        // With false, the failure dialog appears first and the spinner is then hidden. With true,
        // only the spinner is hidden.
        if (!isSuccess) {
            ComposeFailDialog(this).show()
        }
        if (loadingDialog != null) {
            // The isShowing check skips dismissing a spinner that is already hidden.
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }
}
