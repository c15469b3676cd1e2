/*
 * Renders scan records as either group rows or file rows. A group row shows a name and a child
 * count parsed from childrenJson. A file row shows the first imagesJson entry as its cover, plus
 * title, image count, time, type label and check state. Selection lives in each item's checked
 * flag; toggle and selectAll change it before asking for a rebind.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.core.helper.DateUtils
import app.file.dao.FileItem

/**
 * 扫描记录适配
 */
class ScanRecordAdapter(mcontext: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.layout_item_scan_record_new) {

    val appContext = mcontext
    /**
     * Codes 1 to 11 map to fixed labels. Any other code, such as 0 or 12, gets the default label.
     */
    private fun getType(type : Int): String {
        when(type) {
            1 -> return "证件扫描"
            2 -> return "文字识别"
            3 -> return "红酒识别"
            4 -> return "添加水印"
            5 -> return "格式转换"
            6 -> return "拍照翻译"
            7 -> return "营业执照核验"
            8 -> return "地标识别"
            9 -> return "车型识别"
            10 -> return "印章识别"
            11 -> return "添加水印"
            else -> return "文件扫描"
        }
    }

    override fun convert(helper: BaseViewHolder, item: FileItem) {

        // Each branch sets the visibility of both layouts, because a recycled holder may still
        // show the other kind.
        if(item.isGroup){
            helper.setVisible(R.id.record_group,true)
            helper.setGone(R.id.record_item,true)
            helper.setText(R.id.state_text_group,item.name)
            val listType = object : TypeToken<List<FileItem>>() {}.type
            val gson = Gson()
            // A null or empty childrenJson counts as zero children without parsing. Otherwise the
            // JSON list is parsed only to take its size, so three entries show a count of 3.
            if(item.childrenJson.isNullOrEmpty()){
                helper.setText(R.id.group_file_count, "0项")
            }else{
                helper.setText(R.id.group_file_count, "${gson.fromJson<List<FileItem>>(item.childrenJson, listType).size.toString()}项")
            }


        }else if(item.imagesJson.isNullOrEmpty()){
            // A record without images shows neither layout, so nothing of a recycled row stays on it.
            helper.setGone(R.id.record_group,true)
            helper.setGone(R.id.record_item,true)
        }else{
            helper.setGone(R.id.record_group,true)
            helper.setVisible(R.id.record_item,true)
            val listType = object : TypeToken<List<String>>() {}.type
            val gson = Gson()
            val images = gson.fromJson<List<String>>(item.imagesJson,listType)

            val view = helper.getView<ImageView>(R.id.item_image)
            // With an empty list the cover is cleared, and the count shows 0.
            if(images.size>0){
                Glide.with(appContext).load(images[0]).into(view)
            }else{
                Glide.with(appContext).clear(view)
            }
            helper.setText(R.id.bar_title,item.name)
            helper.setText(R.id.cover_count,images.size.toString())
            helper.setText(R.id.bar_time,DateUtils.formatTimestamp(item.time))
            helper.setText(R.id.type,getType(item.type))
            if(item.checked){
                helper.setImageResource(R.id.item_check,R.mipmap.icon_btn_select)
            }else{
                helper.setImageResource(R.id.item_check,R.mipmap.ic_check_circle)
            }
        }

    }

    /**
     * Group rows keep their flag, and only file rows take the new value; then every row is
     * rebound.
     */
    fun selectAll(choose: Boolean){
        data.forEachIndexed { index, fileItem ->
            if(!fileItem.isGroup){
                fileItem.checked = choose
            }

        }
        notifyDataSetChanged()


    }

    fun toggle(position:Int){
        data.get(position).checked = !data.get(position).checked
        notifyItemChanged(position)
    }

    init {
        // Taps on these child views go to the base adapter's item-child click listener instead of
        // the row click.
        addChildClickViewIds(R.id.item_open_text,R.id.item_check,R.id.iv_more)
    }


}
