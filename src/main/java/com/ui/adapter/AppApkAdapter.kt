/*
 * Binds a list of APK items to rows that show an icon, a name, a formatted size and a selection
 * marker. convert picks the icon in this order: the drawable stored on the item, then one parsed
 * from the APK file by getApkIcon, then a fixed placeholder. The file is parsed on every bind that
 * has no stored icon, and the parsed drawable is not saved back onto the item.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.media.util.file.ApkItem
import app.media.util.file.FileTypes

/**
 * 应用查看
 */
class AppApkAdapter(context: Context) :
    BaseQuickAdapter<ApkItem, BaseViewHolder>(R.layout.item_app_apk) {
    /**
     * Returns null for a null path, for an archive the package manager cannot parse, or when
     * loading the icon runs out of memory.
     */
    fun getApkIcon(context: Context, apkPath: String?): Drawable? {
        val pm: PackageManager = context.getPackageManager()
        val info: PackageInfo? = if (apkPath == null) null else pm.getPackageArchiveInfo(
            apkPath,
            PackageManager.GET_ACTIVITIES
        )
        if (info != null) {
            val appInfo: ApplicationInfo = info.applicationInfo
            // loadIcon reads resources from the source directories, so pointing both at the
            // archive lets an APK that is not installed still yield its icon.
            appInfo.sourceDir = apkPath
            appInfo.publicSourceDir = apkPath
            try {
                return appInfo.loadIcon(pm)
            } catch (e: OutOfMemoryError) {
                return null
            }
        }
        return null
    }

    override fun convert(holder: BaseViewHolder, item: ApkItem) {
        val icon = holder.getView<ImageView>(R.id.iv_app_icon)
        val checkBox = holder.getView<ImageView>(R.id.checkBox)
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon())
        } else {
            val drawable: Drawable? = getApkIcon(context, item.getPath())
            if (drawable != null) {
                icon.setImageDrawable(drawable)
            } else {
                icon.setImageResource(R.mipmap.dongtairuanjian)
            }
        }
        holder.setText(R.id.tv_text_name, item.getName())


        holder.setText(R.id.tv_apk_size, FileTypes.formatSize(item.getSize()).toString())
        // The check marker is an ImageView whose selected state mirrors the item's flag.
        checkBox.isSelected = item.isSelected()

    }


}
