/*
 * Shows photos, each with a checked or unchecked circle driven by the item's isChoose flag. Taps
 * on the circle come through as child clicks. toggleChoose, selectOnly and setAllChoose change the
 * flags and then trigger the redraw.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.widget.ImageView
import com.app.userprofile.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 图片选择
 */
class ImageChooseAdapter(
    @JvmField var mcontext: Context
) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_image_choose) {

    init {
        addChildClickViewIds(R.id.iv_photo_choose)
    }

    /**
     * Redraws only the affected row, unlike the other two selection methods.
     */
    fun toggleChoose(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    fun selectOnly(position: Int) {
        data.forEachIndexed { index, item ->
            item.isChoose = false
        }
        // Because every flag was just cleared, this toggle always leaves the position chosen;
        // calling it on an already chosen position keeps that position chosen.
        data[position].isChoose = !data[position].isChoose
        notifyDataSetChanged()
    }

    /**
     * Every photo gets the same chosen state (select all / none); the whole list is redrawn.
     */
    fun setAllChoose(choose: Boolean) {
        data.forEach { it.isChoose = choose }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(mcontext).load(item.path).into(imageView)
        if (item.isChoose) {
            holder.setImageResource(R.id.iv_photo_choose, R.mipmap.ic_circle_checked_24)
        } else {
            holder.setImageResource(R.id.iv_photo_choose, R.mipmap.ic_circle_unchecked_24)
        }
    }
}
