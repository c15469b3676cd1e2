/*
 * Shows each AppInfo's icon drawable in a row and lets callers receive taps as a position plus the
 * item.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.app.userprofile.AppInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class IconListAdapter(context: Context) :
    BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_icon) {

    override fun convert(holder: BaseViewHolder, item: AppInfo) {
        holder.getView<AppCompatImageView>(R.id.image_icon).setImageDrawable(item.icon)
    }

    fun setOnItemClick(listener: (Int, AppInfo) -> Unit) {
        // The item is looked up in data at tap time, so it matches the list as it is then.
        setOnItemClickListener { _, _, position -> listener(position, data[position]) }
    }

}
