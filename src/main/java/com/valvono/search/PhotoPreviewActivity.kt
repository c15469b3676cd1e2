/*
 * Shows one photo passed in the launching intent by loading its first path into an image view with
 * Glide, after padding the top bar with ImmersiveHelper. The back button finishes the screen.
 * Setup and each pause also write two boolean preference flags.
 */
package com.valvono.search

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.lantetor.nausjiz.Photo
import com.cyvanex.camera.CameraViewModel
import com.zj.magnifier.moremultiple.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhotoPreviewActivity : BaseVmActivity<CameraViewModel>() {

    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, so the flag is written again each time the screen leaves the
        // foreground.
        PrefsUtil.putBoolean("isFirst", true)
    }

    override fun initCore(savedInstanceState: Bundle?) {
        PrefsUtil.putBoolean("isFirst2", true)

        val header: RelativeLayout = findViewById(R.id.rl_top)

        ImmersiveHelper.applyTopInset(this, header)


        //  加载文件
        val photo: Photo? = intent?.getParcelableExtra("photos")


        // A missing extra leaves the image view empty. A null or empty paths list makes this block
        // throw.
        photo?.let {
            this.photo = it
            Glide.with(this)
                .load(it.paths!![0])
                .into(findViewById<ImageView>(R.id.iv_translation_content))
        }




        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }


    }

    override fun initView() {}

    override fun bindViewModel() {}

    /**
     * Set only from the intent extra in initCore, so it stays null when none was passed.
     */
    var photo: Photo? = null
}
