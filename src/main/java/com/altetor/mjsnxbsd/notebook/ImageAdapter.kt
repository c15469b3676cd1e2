/*
 * Shows image items in a grid in three layouts chosen by item type. Type 1 rows load the item URL
 * with Glide and draw a selected or unselected flag from checkedPositions. Type 2 rows collapse
 * their container to zero height. Type 4 rows only register a layout and get no binding here. The
 * caller records checks with setChecked or resets them with clearSelection, then notifies the
 * adapter, because convert reads the map only when a row is bound.
 */
package com.altetor.mjsnxbsd.notebook

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.core.share.media.model.ImageItem as TypedItem
import com.zj.magnifier.moremultiple.R

class ImageAdapter(context: Context, list: MutableList<TypedItem>) :
    BaseMultiItemQuickAdapter<TypedItem, BaseViewHolder>(list) {

    val selectedPositions = mutableMapOf<Int, Boolean>()
    /**
     * Keyed by adapter position. A missing key or a false value both draw the unselected flag.
     */
    val checkedPositions = mutableMapOf<Int, Boolean>()

    init {
        // These numbers must match the item type each ImageItem carries; the picker builds every
        // item with type 1.
        addItemType(1, R.layout.item_notebook_image_one)
        addItemType(2, R.layout.item_notebook_image_two)
        addItemType(4, R.layout.item_notebook_image_add)

        // Registering these ids sends taps on these views to the host's
        // setOnItemChildClickListener, which passes the view and the position.
        addChildClickViewIds(R.id.iv_advert_cover)

        addChildClickViewIds(R.id.iv_notebook_image_delete)
    }

    fun setChecked(position: Int, isChecked: Boolean) {
        checkedPositions[position] = isChecked
    }

    fun clearSelection() {
        checkedPositions.clear()
        selectedPositions.clear()
    }

    override fun convert(holder: BaseViewHolder, item: TypedItem) {

        when (holder.getItemViewType()) {

            1 -> {
                // 加载图片
                val options = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
                Glide.with(context)
                    .load(item.url)
                    .apply(options)
                    .into(holder.getView<ImageView>(R.id.iv_advert_cover))

                //多选列表
                val ivSelectFlag: ImageView = holder.getView(R.id.iv_select_flag)
                // No recorded checks means no lookup is needed, so the row gets the unselected
                // flag directly.
                if (checkedPositions.size == 0) {
                    Glide.with(context).load(context.resources.getDrawable(R.mipmap.ic_item_unselected))
                        .into(ivSelectFlag)
                } else {
                    for (entry in checkedPositions) {

                        // The lookup uses the holder's current adapter position, not the loop
                        // entry. For example, with {3=true}, position 3 shows selected and every
                        // other row shows unselected.
                        if (checkedPositions.containsKey(holder.adapterPosition)) {
                            val value = checkedPositions[holder.adapterPosition]
                            val checked = value!!
                            if (checked) {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.ic_item_selected))
                                    .into(ivSelectFlag)
                            } else {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.ic_item_unselected))
                                    .into(ivSelectFlag)
                            }
                        } else {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.ic_item_unselected))
                                .into(ivSelectFlag)
                        }

                    }
                }
            }

            2 -> {
                val fl = holder.getView<FrameLayout>(R.id.fl_container)
                val layoutParams = fl.layoutParams
                // Zero height keeps a type 2 item in the list while giving it no visible space.
                layoutParams.height = 0
                fl.layoutParams = layoutParams
            }
        }
    }
}
