/*
 * Shows the about screen: pads the top bar for the immersive status bar, switches to dark
 * status-bar icons, and fills in the title and the app version name prefixed with V.
 */
package com.valvono.search

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.helper.ImmersiveHelper
import app.core.helper.PackageUtils
import app.core.helper.PrefsUtil
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initData() {
        ImmersiveHelper.applyTopPadding(this,findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setStatusBarDark(this,true)
        findViewById<TextView>(R.id.tv_title).text="关于我们"
        findViewById<TextView>(R.id.tv_version).text="V${PackageUtils.getAppVersionName()}"
    }

    override fun initCore(savedInstanceState: Bundle?) {
        // Sets the isFirst3 preference to true each time the screen is created; onPause separately
        // sets isFirst to true whenever the screen leaves the foreground.
        PrefsUtil.put("isFirst3", true)
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        PrefsUtil.put("isFirst",true)
    }
}
