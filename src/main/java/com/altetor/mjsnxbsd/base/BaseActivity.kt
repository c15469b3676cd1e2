package com.altetor.mjsnxbsd.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.helper.AppManager
import app.permission.util.theme as savedTheme
import com.gyf.immersionbar.ImmersionBar
import com.zj.magnifier.moremultiple.R

/**
 * onCreate sets the layout from getLayoutId, then calls preInit and then initData, in that order.
 */
abstract class BaseActivity : AppCompatActivity() {


    abstract fun getLayoutId():Int

    abstract fun preInit(savedInstanceState: Bundle?)
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(savedTheme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            // A failure to lock portrait is ignored, and creation continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // Added here and removed again in onDestroy.
        AppManager.getInstance().addActivity(this)
        initImmersionBar()
        initCore(savedInstanceState)
    }


    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().finishActivity(this)
    }

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.colorPrimary)
            .init()
    }
    open fun initCore(savedInstanceState: Bundle?) {
        preInit(savedInstanceState)
        initData()
    }
}
