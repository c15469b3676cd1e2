package com.altetor.mjsnxbsd.history

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * BRVAH's "replace the data list" under the name its callers use.
 */
fun <T> BaseQuickAdapter<T, *>.`ㅙㆆ￡ㆆ￡`(list: Collection<T>?) = setList(list)
