package com.app.magnifier

import android.os.Bundle

import com.altetor.mjsnxbsd.base.BaseActivity

/**
 * This activity only supplies a layout; initData and initCore do nothing.
 */
class BlankActivity : BaseActivity() {

    override fun getLayoutId(): Int = 2131427367

    override fun initData() {
    }

    override fun initCore(savedInstanceState: Bundle?) {
    }

}
