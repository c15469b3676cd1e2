package com.altetor.mjsnxbsd.history.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.magnifier.moremultiple.R
import java.text.DecimalFormat
import app.calendar.model.schedule.bean.DecisionRecord

/**
 * Inner adapter that renders individual decisions for one day.
 *
 * Flow:
 * 1. Reads title, subtitle, and time values from the model.
 * 2. Binds those values to the row view.
 */
class DecisionItemAdapter(val activity: Activity) : BaseQuickAdapter<DecisionRecord, BaseViewHolder>(R.layout.item_decision_day, null) {
    /**
     * Pads to two digits, e.g. 5 becomes "05".
     */
    private var decimalFormat = DecimalFormat("00")

    override fun convert(holder: BaseViewHolder, item: DecisionRecord) {
        holder.setText(R.id.tv_his_item_title, item.title)
        holder.setText(R.id.tv_his_item_content, item.content)
        // The hour is not padded, e.g. hour 9, minute 5, second 7 shows "9:05:07".
        holder.setText(
            R.id.tv_item_date,
            item.beginHour.toString() + ":" + decimalFormat.format(item.beginMinute) + ":" + decimalFormat.format(item.beginSecond)
        )
    }
}
