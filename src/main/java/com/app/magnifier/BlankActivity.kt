/*
 * Shows the activity_blank layout through BaseActivity and does no data loading or setup of its
 * own.
 */
package com.app.magnifier

import android.os.Bundle

import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

class BlankActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_blank

    override fun initData() {
    }

    override fun initCore(savedInstanceState: Bundle?) {
    }

}
