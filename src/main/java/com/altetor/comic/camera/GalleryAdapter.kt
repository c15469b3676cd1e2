/*
 * Binds a multi-type gallery grid: init registers layouts for view types 1, 2 and 4 plus two
 * child-click ids, and convert fills each row by its type. Image rows load item.name into the
 * cover and show a selected or unselected mark, read from checkedMap when mode is 17 and from
 * selectedMap otherwise. Callers update those maps by adapter position through setSelected and
 * setChecked, and clearSelection empties both. Video rows are collapsed to zero height, and date
 * rows are left as inflated.
 */
package com.altetor.comic.camera

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.core.share.media.model.ImageItem

class GalleryAdapter(context: Context, list: MutableList<ImageItem>?, mode: Int) :
    BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder>(list) {
    /**
     * Keys are adapter positions, not items, so an entry applies to whatever item sits at that
     * position when the row is bound.
     */
    val checkedMap: MutableMap<Int, Boolean> = LinkedHashMap()
    val selectedMap: MutableMap<Int, Boolean> = LinkedHashMap()
    /**
     * The default of 3 is replaced in init by the constructor argument.
     */
    var mode = 3
    fun setSelected(position: Int, isSelected: Boolean) {
        selectedMap[position] = isSelected
    }

    /**
     * Empties both maps whatever the mode; no rows are refreshed here, so marks change only when
     * rows are bound again.
     */
    fun clearSelection() {
        selectedMap.clear()
        checkedMap.clear()
    }

    fun setChecked(position: Int, isChecked: Boolean) {
        checkedMap[position] = isChecked
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        when (holder.itemViewType) {
            2 -> {
                val params = holder.getView<FrameLayout>(R.id.fl_video).layoutParams
                // A height of 0 collapses the video row so it takes no space in the grid.
                params.height = 0
                holder.getView<FrameLayout>(R.id.fl_video).layoutParams = params
            }

            1 -> {
                val options: RequestOptions =
                    RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
                        .error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.name).apply(options)
                    .into(holder.getView<ImageView>(R.id.iv_cover))
                val ivCheck = holder.getView<ImageView>(R.id.iv_select)
                // Mode 17 tracks state in checkedMap, every other mode in selectedMap
                if (mode == 17) {
                    // With no entries at all, every image row shows the unselected icon.
                    if (checkedMap.size == 0) {
                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.btn_photo)).into(
                            ivCheck
                        )
                    } else {
                        // The icon depends only on this holder's position: with checkedMap
                        // {3=true}, the row at 3 shows btn_photo_selected and the row at 5 shows
                        // btn_photo.
                        for ((key) in checkedMap) {
                            if (checkedMap.containsKey(holder.adapterPosition) && checkedMap[holder.adapterPosition]!!) {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.btn_photo_selected)).into(ivCheck)
                            } else {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.btn_photo)).into(
                                    ivCheck
                                )
                            }
                        }
                    }
                } else {
                    if (selectedMap.size == 0) {
                        Glide.with(context).load(context.resources.getDrawable(R.mipmap.btn_photo)).into(
                            ivCheck
                        )
                    } else {
                        for ((key) in selectedMap) {
                            if (selectedMap.containsKey(holder.adapterPosition) && selectedMap[holder.adapterPosition]!!) {
                                Glide.with(context)
                                    .load(context.resources.getDrawable(R.mipmap.btn_photo_selected)).into(ivCheck)
                            } else {
                                Glide.with(context).load(context.resources.getDrawable(R.mipmap.btn_photo)).into(
                                    ivCheck
                                )
                            }
                        }
                    }
                }

            }
        }
    }

    init {
        // These type numbers must match the item types that the ImageItem entries report; type 4
        // has no branch in convert.
        addItemType(1, R.layout.item_image)
        addItemType(2, R.layout.item_video)
        addItemType(4, R.layout.item_date)
        // Taps on these child views go to the adapter's child-click listener, not its item-click
        // listener.
        addChildClickViewIds(R.id.item_shoot)
        addChildClickViewIds(R.id.select_mark)
        this.mode = mode
    }
}
