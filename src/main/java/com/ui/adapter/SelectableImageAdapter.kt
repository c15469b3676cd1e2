/*
 * Shows picked-photo cells, each with a Glide-loaded cover from path and a select mark chosen from
 * isChoose. Selection state lives in each PhotoItem. toggle flips one item and rebinds its row;
 * selectAll sets every item and rebinds the whole list.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.widget.ImageView
import com.app.userprofile.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectableImageAdapter(mcontext: Context) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.layout_item_pick_image) {
    val appContext = mcontext
    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        val cover = holder.getView<ImageView>(R.id.item_cover)
        Glide.with(appContext).load(item.path).into(cover)
        if (item.isChoose) {
            holder.setImageResource(R.id.item_choosed, R.mipmap.icon_btn_select)
        } else {
            holder.setImageResource(R.id.item_choosed, R.mipmap.icon_btn_unselect)
        }

    }

    fun toggle(position: Int) {
        data.get(position).isChoose = !data.get(position).isChoose
        notifyItemChanged(position)
    }

    fun selectAll(choose: Boolean) {
        data.forEachIndexed { index, photoItem ->
            photoItem.isChoose = choose
        }
        notifyDataSetChanged()
    }

    init {
        // Only the select mark is registered, so taps on it reach the base adapter's item-child
        // click listener, apart from taps on the cell itself.
        addChildClickViewIds(R.id.item_choosed)
    }

}
