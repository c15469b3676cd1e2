/*
 * Shows one image per row for a viewer, loading each string through Glide into item_image.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImagePreviewAdapter(mcontext:Context):BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_viewer_item) {
        /**
         * Every load is tied to the lifecycle of the context given at construction.
         */
        val appContext = mcontext
    override fun convert(holder: BaseViewHolder, item: String) {
        val view = holder.getView<ImageView>(R.id.item_image)
         Glide
             .with(appContext)
             .load(item)
             .into(view)

    }


}
