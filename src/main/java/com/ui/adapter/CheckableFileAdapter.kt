/*
 * Binds each SelectableFile to a row: a Glide-loaded icon from src, its name, a size label built
 * with FileUtils.formatFileSize, and a checked or unchecked image. Taps on the check button pass
 * the item to itemClick. Nothing here changes checked, so the caller must update the item and
 * refresh the row.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.widget.ImageView
import com.app.userprofile.SelectableFile
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.core.helper.ClickDelegate
import app.core.helper.FileUtils

class CheckableFileAdapter : BaseQuickAdapter<SelectableFile, BaseViewHolder>(R.layout.layout_item_checkable_file){
    var itemClick: ((SelectableFile) -> Unit)? = null
    override fun convert(holder: BaseViewHolder, item: SelectableFile) {
        Glide.with(holder.itemView.context).load(item.src).into(holder.getView<ImageView>(R.id.item_icon))
        holder.setText(R.id.item_name,item.name)
        holder.setText(R.id.bar_size,"已选：${item.size?.let { FileUtils.formatFileSize(it) }}")
        if(item.checked){
            Glide.with(holder.itemView.context).load(R.mipmap.ic_checked).into(holder.getView<ImageView>(R.id.bar_btn))
        }else{
            Glide.with(holder.itemView.context).load(R.mipmap.ic_unchecked).into(holder.getView<ImageView>(R.id.bar_btn))
        }
        // The button is rebound on each convert, so a recycled row reports its current item.
        // itemClick is read at tap time, so it can be set after rows already exist.
        ClickDelegate.bind(holder.getView(R.id.bar_btn), object : ClickDelegate.OnClick {
            override fun onClick() {
                itemClick?.invoke(item)

            }
        })
    }

}
