/*
 * Binds each NotebookItem to one row of item_notebook. Title and content are copied straight in,
 * and the time array is formatted into one line. The picture is loaded through Glide or hidden,
 * and the check box image follows the item's edit and check flags. Clicks on the check box reach
 * the adapter's child-click listener.
 */
package com.altetor.mjsnxbsd.notebook

import android.view.View
import android.widget.ImageView
import app.model.NotebookItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.magnifier.moremultiple.R

/**
 * One row per stored note: title, content, time, picture, and in edit mode its check box.
 */
class NotebookAdapter : BaseQuickAdapter<NotebookItem, BaseViewHolder>(R.layout.item_notebook) {

    init {
        // Registered once here, so every row's check box reports through the child-click listener.
        addChildClickViewIds(R.id.adapter_checkBox)
    }

    override fun convert(holder: BaseViewHolder, item: NotebookItem) {
        holder.setText(R.id.tv_notebook_title, item.title)
        holder.setText(R.id.tv_notebook_content, item.content)
        // time holds year, month, day, hour of day, 12-hour hour, minute
        val time = item.time
        // Uses only the year, month, day, hour-of-day and minute slots, padding the minute: a
        // minute of 3 shows as :03. A null array or one shorter than six leaves the text empty.
        holder.setText(
            R.id.tv_notebook_time,
            if (time != null && time.size >= 6) "${time[0]}-${time[1]}-${time[2]} ${time[3]}:${"%02d".format(time[5])}" else ""
        )
        val picture = holder.getView<ImageView>(R.id.iv_notebook_image)
        // A null or empty path hides the picture, so an old image from a reused row never shows.
        if (item.imagePath.isNullOrEmpty()) {
            picture.visibility = View.GONE
        } else {
            picture.visibility = View.VISIBLE
            Glide.with(context).load(item.imagePath).into(picture)
        }
        val check = holder.getView<ImageView>(R.id.adapter_checkBox)
        // The check box shows only in edit mode, but its checked image is set either way.
        check.visibility = if (item.editable) View.VISIBLE else View.GONE
        check.setImageResource(if (item.isChecked) R.drawable.ic_checked_media else R.drawable.ic_checked_media_unselect)
    }
}
