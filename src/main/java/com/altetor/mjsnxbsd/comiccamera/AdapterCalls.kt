package com.altetor.mjsnxbsd.comiccamera

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

// 适配器数据替换（列表即为适配器数据）
fun <T> BaseQuickAdapter<T, *>.`￡ㆆㆆㅙㆆㅙㆆ`(list: MutableList<T>?) = setNewInstance(list)

// 子控件点击
fun BaseQuickAdapter<*, *>.`ㄞ￡ㆆㄞㄞㅙㆆ`(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) =
    setOnItemChildClickListener(object : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            listener(adapter, view, position)
        }
    })
