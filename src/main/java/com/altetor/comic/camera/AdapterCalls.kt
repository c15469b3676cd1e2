package com.altetor.comic.camera

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

// 子控件点击
fun BaseQuickAdapter<*, *>.`ㄞ￡ㆆㄞㄞㅙㆆ`(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) =
    setOnItemChildClickListener(object : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            listener(adapter, view, position)
        }
    })
