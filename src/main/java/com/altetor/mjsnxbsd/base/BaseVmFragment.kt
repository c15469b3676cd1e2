package com.altetor.mjsnxbsd.base

import com.cyvanex.camera.aaowisk.LaunchViewModel

abstract class BaseVmFragment<VM : LaunchViewModel> : BaseFragment() {

    /**
     * ViewModel 泛型
     */
    lateinit var mViewModel: VM


    /**
     * mViewModel is set only here, before initView, loadData and initListener. Before the first
     * visible resume it is uninitialized.
     */
    override fun lazyLoad() {
        mViewModel = createViewModel()
        initView()
        super.lazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    open abstract fun createViewModel(): VM

    abstract fun initView()

}
