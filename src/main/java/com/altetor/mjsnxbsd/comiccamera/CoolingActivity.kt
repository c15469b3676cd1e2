/*
 * Shows a cooling screen for 3000 ms, then shows an ad through BannerHelper. When the ad calls
 * back, it opens PowerGuideActivity with from_statu set to 10 and the guide-page flag it received,
 * and then closes itself.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.TextView

import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

import org.jetbrains.anko.internals.AnkoInternals

import app.core.helper.ImmersiveHelper
import app.permission.util.BannerHelper

class CoolingActivity : BaseActivity() {
    var fromGuidePage = false
        private set

    override fun getLayoutId(): Int = R.layout.activity_cooling

    override fun initView() {
        ImmersiveHelper.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        Handler().postDelayed({
            /**显示广告*/
            BannerHelper.showAd(this) {
                AnkoInternals.internalStartActivity(
                    this@CoolingActivity,
                    PowerGuideActivity::class.java,
                    arrayOf(
                        Pair("from_statu", 10),
                        Pair("ifFromGuidePage", fromGuidePage)
                    )
                )
                finish()
            }
        }, 3000)
    }

    override fun initCore(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "手机降温中"
        fromGuidePage = getIntent().getBooleanExtra("ifFromGuidePage", false)
    }

    /**
     * The back key is swallowed here, so the screen leaves through the finish() in the ad callback
     * instead.
     */
    override fun onBackPressed() {
    }

}
