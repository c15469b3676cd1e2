/*
 * Base screen that applies the saved theme, sets the layout, locks portrait, registers with
 * AppManager and styles the system bars. It then runs a fixed chain of empty hooks for subclasses
 * to fill in. onDestroy removes the screen from AppManager again, pairing with the registration in
 * onCreate.
 */
package com.altetor.mjsnxbsd.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.helper.AppManager
import app.permission.util.theme as savedTheme
import com.gyf.immersionbar.ImmersionBar
import com.zj.magnifier.moremultiple.R

/**
 * onCreate sets the layout from getLayoutId, then runs the hooks in order: preInit, initCore,
 * initData, then the view and listener hooks screens override (initView, initViews,
 * initListener, initEvent, initEvents, observeData, loadBanner).
 */
abstract class BaseActivity : AppCompatActivity() {


    abstract fun getLayoutId():Int

    open fun preInit(savedInstanceState: Bundle?) {}
    open fun initData() {}
    open fun initView() {}
    open fun initView(savedInstanceState: Bundle?) {}
    open fun initViews() {}
    open fun initViews(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initEvent() {}
    open fun initEvents() {}
    open fun observeData() {}
    open fun loadBanner() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that views are inflated
        // with it.
        setTheme(savedTheme)
        super.onCreate(savedInstanceState)
        // The layout is set before startCore, so every hook can find its views.
        setContentView(getLayoutId())
        // Any exception from forcing portrait is swallowed, so creation goes on.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        AppManager.getInstance().addActivity(this)
        initImmersionBar()
        // Hooks run last, after the activity is registered and the bars are styled.
        startCore(savedInstanceState)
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
    }

    /**
     * Every hook runs here whether or not a screen overrides initCore.
     */
    internal open fun startCore(savedInstanceState: Bundle?) {
        preInit(savedInstanceState)
        initCore(savedInstanceState)
        initData()
        initView()
        initView(savedInstanceState)
        initViews()
        initViews(savedInstanceState)
        initListener()
        initEvent()
        initEvents()
        observeData()
        loadBanner()
    }
}
