/*
 * Turns an image passed in the intent into a looping video result that can be saved to the album.
 * The image is shown as a preview while Luban compresses it; the compressed bytes are
 * base64-encoded and sent to VisualApiClient with the screen's type. Returned content is decoded
 * into imageFile, which replaces the preview with a looping video. imageFile is shared state:
 * onRestart, showVideo and saveImage all read it, and it stays null until a request succeeds. The
 * loading dialog opens when composing starts and closes on every outcome.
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

import app.permission.util.BannerHelper
import app.feature.cartoon.volcengine.VisualApiClient
import app.cartoon.volcengine.Base64Helper
import app.cartoon.volcengine.FileUtils
import app.feature.cartoon.volcengine.ResultCallback as ResultCallback2
import app.cartoon.volcengine.dialog.FailureDialog as ComposeFailDialog
import app.cartoon.volcengine.dialog.LoadingDialog
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils as Toaster

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 图像合成
 */
class PictureComposeActivity : BaseActivity() {

    /**
     * Defaults to 1 when the intent has no "type" extra, and is passed as the first argument of
     * every compose request.
     */
    private var type = 1
    private var imageUri: String? = null
    /**
     * Stays null until showVideo runs, so a null value means no result is available yet.
     */
    private var imageFile: File? = null

    private var loadingDialog: LoadingDialog? = null

    // layout resource of this screen
    override fun getLayoutId() = R.layout.activity_picture_compose

    override fun initCore(savedInstanceState: Bundle?) {
        ImmersiveHelper.applyImmersive(this, findViewById<RelativeLayout>(R.id.rl_picture_hzp_all))
        intent?.let {
            type = it.getIntExtra("type", 1)
            imageUri = it.getStringExtra("imageUri")
        }

        // Composing is started before the preview is bound, but it finishes later through
        // callbacks, so the preview image is visible in the meantime.
        composeImage()
        Glide.with(this)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_hzp_picture))

        ClickDelegate.bind(findViewById<TextView>(R.id.tv_picture_hzp_save), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                // saveImage runs only if BannerHelper invokes this lambda, not directly on click.
                BannerHelper.execute(this@PictureComposeActivity) {
                    saveImage()
                }
            }
        })

        findViewById<ImageView>(R.id.iv_picture_hzp_close).setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun onRestart() {
        super.onRestart()
        // Leaves the activity untouched if no result has arrived yet; otherwise it reloads the
        // path, because onPause paused the video.
        imageFile ?: return
        findViewById<PictureVideoView>(R.id.sv_picture_hzp_video).apply {
            setVideoPath(imageFile!!.absolutePath)
            start()
            setOnCompletionListener { mp -> loopPlayer(mp) }
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<PictureVideoView>(R.id.sv_picture_hzp_video).pause()
    }

    /**
     * On the first completion the player is restarted and switched to looping, so later endings
     * loop on their own and this branch is skipped.
     */
    private fun loopPlayer(mp: MediaPlayer) {
        if (!mp.isLooping) {
            mp.start()
            mp.isLooping = true
        }
    }

    private fun composeImage() {
        showLoadingDialog()
        val compressor = Luban.with(this).load(FileUtils.toFile(imageUri))
        compressor.setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    // The compressed file may be null, so only its nullable path is passed on for
                    // reading.
                    val imageBase64 = Base64Helper.encode(FileUtils.readBytes(file?.absolutePath))
                    //2,这里调用接口获取生成的图片
                    VisualApiClient().init(type, imageBase64, "", "", -1, "", object : ResultCallback2 {
                        override fun onLoaded(content: String?) {
                            // Callbacks may arrive off the main thread, so view and dialog work is
                            // posted to the UI thread; a screen destroyed meanwhile is left alone.
                            runOnUiThread {
                                // Skips view work if the activity was destroyed while the request
                                // was running.
                                if (isDestroyed) return@runOnUiThread
                                updateLoading(true)
                                showVideo(content)
                            }
                        }

                        override fun error() {
                            // Both failure paths pass false, which shows the failure dialog as
                            // well as closing the loading one.
                            runOnUiThread { if (!isDestroyed) updateLoading(false) }
                        }

                    })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread { if (!isDestroyed) updateLoading(false) }
                }

            }).launch()
    }

    private fun showVideo(content: String?) {
        // Replaces any earlier result, so saving always stores the most recent video.
        imageFile = FileUtils.fromPath(Base64Helper.decode(content))
        findViewById<ImageView>(R.id.iv_picture_hzp_picture).visibility = View.GONE
        findViewById<PictureVideoView>(R.id.sv_picture_hzp_video).visibility = View.VISIBLE
        findViewById<PictureVideoView>(R.id.sv_picture_hzp_video).apply {
            setVideoPath(imageFile?.absolutePath)
            start()
            setOnCompletionListener { mp -> loopPlayer(mp) }
        }
    }

    private fun saveImage() {
        // There are three outcomes: the file is saved and the screen closes, the save fails and
        // the screen stays open, or no result exists yet.
        imageFile?.let {
            if (FileUtils.saveToAlbum(this@PictureComposeActivity, it.absolutePath)) {
                Toaster.show("保存完成")
                finish()
            } else Toaster.show("保存失败")
        } ?: Toaster.show("图像合成失败，请重新合成")
    }

    private fun showLoadingDialog() {
        // Reuses one dialog instance, so calling this again re-shows the same dialog instead of
        // stacking new ones.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog(this).apply { show() }
        else loadingDialog!!.show()
    }

    private fun updateLoading(isOk: Boolean) {
        if (!isOk) ComposeFailDialog(this).show()
        // Dismisses the dialog only if it is still showing, which makes a repeated call harmless.
        loadingDialog?.apply { if (isShowing) dismiss() }
    }
}
