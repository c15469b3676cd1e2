/*
 * Binds PhotoItem rows into the item_language layout. The photo goes into iv_language_flag through
 * Glide, and the check icon follows isSelected. toggleSelected changes one item and has only that
 * row rebound, which runs convert again.
 */
package com.altetor.mjsnxbsd.camera

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.magnifier.moremultiple.R

class PhotoAdapter( mcontext: Context) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_language) {
    init {
        addChildClickViewIds(2131231014)
    }
    /**
     * Glide.with ties each load to the lifecycle of this context.
     */
    var hostContext: Context = mcontext
    /**
     * Flips the selection in place and rebinds only that row. i must be a valid index into data.
     */
    fun toggleSelected( i:Int)
    {
        data.get(i).isSelected=!data.get(i).isSelected
        notifyItemChanged(i)
    }
    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        val image=holder.getView<ImageView>(R.id.iv_language_flag)
        // The image is loaded again on every bind, because rows are reused for other items.
        Glide.with(hostContext).load(item.path).into(image)
        // iv_language_check shows the selected or unselected state image
        if (item.isSelected) {
            // Both branches set an icon, so a reused row never keeps the previous item's check
            // state.
            holder.setImageResource(R.id.iv_language_check, R.mipmap.ic_item_selected)
        } else {
            holder.setImageResource(R.id.iv_language_check, R.mipmap.ic_item_unselected)
        }

    }


}
