/*
 * Base fragment that inflates a layout and runs the view hooks once the view exists. Data and
 * listener setup wait for the first resume while the fragment is visible. isLoaded records whether
 * that has happened for the current view.
 */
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

    open fun initListener() {}
    open fun layoutId(): Int = 0
    /**
     * Subclasses may override either getLayoutId or layoutId.
     */
    open fun getLayoutId(): Int = layoutId()
    open fun initView() {}
    open fun initViews() {}
    open fun initData() {}

    /**
     * The view hooks run once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that lazyLoad runs again for the next view.
        isLoaded = false
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment skips loading here until a later resume while it is shown.
        if (!isLoaded && !isHidden) {
            lazyLoad()
            isLoaded = true
        }
    }

    open fun lazyLoad() {
        initData()
        loadData()
        initListener()
    }

    /**
     * 初始化相关数据
     */
    open fun loadData() {}
}
