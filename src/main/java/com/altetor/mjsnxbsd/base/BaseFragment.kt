package com.altetor.mjsnxbsd.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * 是否第一次加载
     */
    private var isLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    open abstract fun initListener()
    open abstract fun getLayoutId(): Int

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    /**
     * lazyLoad runs once per view, on the first resume while not hidden. onDestroyView clears the
     * flag, so a recreated view loads again.
     */
    override fun onResume() {
        super.onResume()
        if (!isLoaded && !isHidden) {
            lazyLoad()
            isLoaded = true
        }
    }

    open fun lazyLoad() {
        loadData()
        initListener()
    }

    /**
     * 初始化相关数据
     */
    open abstract fun loadData()
}
