package com.altetor.mjsnxbsd.camera

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 注册子控件点击的 id（BRVAH addChildClickViewIds）
 */
fun BaseQuickAdapter<*, *>.ㆆㅙㆆㄞㄞ(vararg viewIds: Int) {
    addChildClickViewIds(*viewIds)
}
