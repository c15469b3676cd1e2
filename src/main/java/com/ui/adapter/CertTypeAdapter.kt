/*
 * Shows certificate-type choices as rows, each with a name, an icon picked from its type string,
 * and a check mark on the chosen row. Clicks on the icon come through as child clicks, and
 * selectItem keeps exactly one row chosen before redrawing the whole list.
 */
package com.ui.adapter

import com.zj.magnifier.moremultiple.R
import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.userprofile.CertTypeItem

/**
 * 证件类型
 *
 */
class CertTypeAdapter(mcontext: Context) :
    BaseQuickAdapter<CertTypeItem, BaseViewHolder>(R.layout.item_cert_type) {

    init {
        addChildClickViewIds(R.id.iv_icon)
    }

    /**
     * Clears every chosen flag, then marks the given position; a position outside data throws
     * before anything is redrawn.
     */
    fun selectItem(position: Int) {
        data.forEachIndexed { index, item ->
            if (item.isChoose) {
                item.isChoose = false
            }
        }
        data[position].isChoose = true
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: CertTypeItem) {
        holder.setText(R.id.tv_name, item.type)
        if (item.isChoose) {
            holder.setVisible(R.id.iv_check, true)
        } else {
            // setGone removes the mark from the layout rather than only hiding it.
            holder.setGone(R.id.iv_check, true)
        }
        // A type string outside these nine cases sets no image.
        when (item.type) {
            "身份证" -> holder.setImageResource(R.id.iv_icon, R.mipmap.idcard)
            "卡证" -> holder.setImageResource(R.id.iv_icon, R.mipmap.kazheng)
            "卡证(双拼)" -> holder.setImageResource(R.id.iv_icon, R.mipmap.kazhengshuangpin)
            "护照" -> holder.setImageResource(R.id.iv_icon, R.mipmap.huzhao)
            "户口本" -> holder.setImageResource(R.id.iv_icon, R.mipmap.hukou)
            "户口本(双拼)" -> holder.setImageResource(R.id.iv_icon, R.mipmap.hukoushuangpin)
            "驾驶证" -> holder.setImageResource(R.id.iv_icon, R.mipmap.jiashi)
            "银行卡" -> holder.setImageResource(R.id.iv_icon, R.mipmap.yinxinka)
            "行驶证" -> holder.setImageResource(R.id.iv_icon, R.mipmap.xingshizheng)
        }
    }
}
