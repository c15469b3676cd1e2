/*
 * Loads each string in the list into a row's image view, with Glide treating it as a path or URL.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImageListAdapter (mcontext:Context):BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_item_image) {
        /**
         * Glide.with on this construction context ties every row's request to that context's
         * lifecycle, not to the row view's.
         */
        val appContext = mcontext

    override fun convert(holder: BaseViewHolder, item: String) {
        val image = holder.getView<ImageView>(R.id.item_image)
         Glide
             .with(appContext)
             .load(item)
             .into(image)

    }


}
