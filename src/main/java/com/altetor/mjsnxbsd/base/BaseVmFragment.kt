package com.altetor.mjsnxbsd.base

import android.os.Bundle
import android.view.View
import com.cyvanex.camera.aaowisk.LaunchViewModel

abstract class BaseVmFragment<VM : LaunchViewModel> : BaseFragment() {

    /**
     * ViewModel 泛型
     */
    lateinit var mViewModel: VM


    /**
     * mViewModel is set here, before the view hooks, loadData and initListener run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    abstract fun createViewModel(): VM


}
