/*
 * Shows each FileItem as one text row holding only its name; no other field is displayed.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.file.dao.FileItem

class TextItemAdapter(mcontext: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.common_item_text_view) {
    override fun convert(helper: BaseViewHolder, item: FileItem) {
        helper.setText(R.id.item_text,item.name)
    }
}
