/*
 * Binds photo items to rows showing a thumbnail loaded by Glide, the name, the format string, and
 * a size that FileUtils formats from the file at the item's path.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.widget.ImageView
import com.app.userprofile.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.core.helper.FileUtils
import java.io.File

class FileInfoAdapter(
    @JvmField var mcontext: Context
) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.item_video_file) {
    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        val imageView = holder.getView<ImageView>(R.id.iv_image)
        // Glide loads the path off the main thread, so the thumbnail can appear after the text
        // fields are set.
        Glide.with(mcontext).load(item.path).into(imageView)
        holder.setText(R.id.tv_text_name, item.name)
        holder.setText(R.id.tv_text_type, item.format)
        // Reads the file size from disk on every bind. A missing file goes to FileUtils
        // unchecked.
        holder.setText(R.id.tv_text_size, FileUtils.getFileSize(File(item.path)))
    }
}
