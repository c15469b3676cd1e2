/*
 * Exposes the chosen theme style resource, stored as an Int under the key "theme" in MMKV's
 * default instance.
 */
package app.permission.util

import com.zj.magnifier.moremultiple.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

private val json: Gson by lazy { Gson() }

/**
 * Read on every access, falling back to AppTheme when nothing is stored.
 */
val theme: Int
    get() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
