package com.altetor.mjsnxbsd.camera

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LanguageAdapter( mcontext: Context) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(2131427465) {
    init {
        addChildClickViewIds(2131231014)
    }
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
        val image=holder.getView<ImageView>(2131231013)
        // The image is loaded again on every bind, because rows are reused for other items.
        Glide.with(hostContext).load(item.path).into(image)
        // 2131231014 shows the selected or unselected state image
        if (item.isSelected) {
            holder.setImageResource(2131231014, 2131492873)
        } else {
            holder.setImageResource(2131231014, 2131492872)
        }

    }


}
