/*
 * Binds CardItem values into the item_card layout for a list. convert fills the image, title,
 * subtitle and heart icon for each row. The heart's view ID is registered in init so that taps on
 * it reach the adapter's child-click listener.
 */
package com.altetor.mjsnxbsd.notebook

import android.widget.ImageView
import app.model.CardItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.magnifier.R

class ImageTextAdapter : BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.item_card) {


    init {
        // 关键：绑定 item 中的子 View ID，才能响应点击
        addChildClickViewIds(R.id.iv_favorite) // item 中心心图标的 ID
    }

    override fun convert(holder: BaseViewHolder, item: CardItem) {
        // 设置图片
        if (!item.imageUrl.isNullOrEmpty()) {
            Glide.with(context)
                .load(item.imageUrl)
                .into(holder.getView<ImageView>(R.id.iv_item_image))
        }

        // 设置标题与副标题
        holder.setText(R.id.tv_item_title, item.title)
        holder.setText(R.id.tv_item_subtitle, item.subtitle)

        // 设置心形图标是否显示
        if (item.isBadgeVisible) {
            holder.setVisible(R.id.iv_favorite, true)
        } else {
            // The heart is set to gone rather than invisible, so a hidden heart takes no layout
            // space.
            holder.setGone(R.id.iv_favorite, true)
        }

        // The drawable is set on every bind, even when the heart is hidden, so a reused view
        // always shows this item's liked state.
        if (item.isLiked) {
            holder.setImageResource(R.id.iv_favorite, R.drawable.ic_heart)
        } else {
            holder.setImageResource(R.id.iv_favorite, R.drawable.ic_heart_outline)
        }
    }
}
