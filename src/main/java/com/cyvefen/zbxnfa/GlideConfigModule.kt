/*
 * Sets Glide's app-wide default request options at startup. applyOptions picks a bitmap decode
 * format based on whether the system reports a low-RAM device. applyDecodeFormat writes that
 * format, plus a ban on hardware bitmaps, into one RequestOptions that becomes the builder's
 * default.
 */
package com.cyvefen.zbxnfa

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class GlideConfigModule : AppGlideModule() {

    override fun isManifestParsingEnabled() =
        false//不解析AndroidManifest.xml中声明的Glide模块

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions = RequestOptions()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Low-RAM devices prefer RGB_565, which stores two bytes per pixel instead of ARGB_8888's
        // four, so a 1000x1000 image needs about 2 MB rather than 4 MB.
        if (activityManager.isLowRamDevice) {
            applyDecodeFormat(requestOptions, DecodeFormat.PREFER_RGB_565, builder)
        } else {
            applyDecodeFormat(requestOptions, DecodeFormat.PREFER_ARGB_8888, builder)
        }
    }

    @SuppressLint("CheckResult")
    fun applyDecodeFormat(
        requestOptions: RequestOptions,
        decodeFormat: DecodeFormat,
        builder: GlideBuilder
    ) {
        requestOptions.format(decodeFormat)
        // Hardware bitmaps keep pixels in graphics memory, where code cannot read them or draw
        // them on a software canvas, so every default load stays a regular bitmap.
        requestOptions.disallowHardwareConfig()

        builder.setDefaultRequestOptions(requestOptions)
    }
}
