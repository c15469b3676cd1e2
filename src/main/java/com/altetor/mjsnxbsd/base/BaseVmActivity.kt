package com.altetor.mjsnxbsd.base

import android.os.Bundle
import com.cyvanex.camera.aaowisk.LaunchViewModel

abstract class BaseVmActivity<VM : LaunchViewModel> : BaseActivity() {

    /**
     * ViewModel 泛型
     */
    lateinit var mViewModel: VM

    /**
     * The ViewModel is created and bound before preInit, initCore and initData run, so all of
     * them may use mViewModel.
     */
    override fun startCore(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        bindViewModel()
        super.startCore(savedInstanceState)
    }
    abstract fun createViewModel(): VM

    /**
     * 初始化相关数据
     */
    abstract fun bindViewModel()


}
