package com.altetor.mjsnxbsd.history.adapter

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.magnifier.moremultiple.R
import java.text.SimpleDateFormat
import app.model.NotebookStore
import app.calendar.model.schedule.bean.DecisionDay
import app.calendar.model.schedule.bean.DecisionRecord

/**
 * Adapter that renders one grouped block per day in history.
 *
 * Flow:
 * 1. Reads the date string for one day.
 * 2. Shows a friendly label when that day is today.
 * 3. Delegates the nested list to [DecisionItemAdapter].
 */
class DecisionDayAdapter(val activity: Activity) : BaseQuickAdapter<DecisionDay, BaseViewHolder>(R.layout.item_decision, null) {
    private var timeFormat = SimpleDateFormat("HH:mm:ss")
    /**
     * Computed once, when the adapter is created, and reused for every bind.
     */
    private var today: IntArray? = NotebookStore.currentTime()
    private var itemAdapter: DecisionItemAdapter? = null

    override fun convert(holder: BaseViewHolder, item: DecisionDay) {
        // Rebuilds today as the three parts joined by "-". The label changes only when item.day is
        // exactly that string.
        if (item.date == today!![0].toString() + "-" + today!![1] + "-" + today!![2]) {
            holder.setText(R.id.item_task_time, "\u4eca\u65e5")
        } else {
            holder.setText(R.id.item_task_time, item.date)
        }

        val recyclerView = holder.getView<RecyclerView>(R.id.rv_item_task)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A new inner adapter is created on each bind, so this field refers only to the most
        // recently bound row.
        itemAdapter = DecisionItemAdapter(activity)
        recyclerView.adapter = itemAdapter
        val decisions = item.tempScheduleBeanList
        // Sorts the group's own list in place, so the stored DecisionDay is reordered too.
        decisions.sortWith(Comparator { o1, o2 -> compareByTime(o1, o2) })
        itemAdapter?.setList(decisions)
    }

    /**
     * Sorts same-day entries from newest to oldest using time text.
     */
    private fun compareByTime(o1: DecisionRecord, o2: DecisionRecord): Int {
        // Parts are joined unpadded, e.g. "9:5:7". The parse still reads each field as a number.
        val parsedDate1 = timeFormat.parse(o1.beginHour.toString() + ":" + o1.beginMinute + ":" + o1.beginSecond)
        val parsedDate2 = timeFormat.parse(o2.beginHour.toString() + ":" + o2.beginMinute + ":" + o2.beginSecond)
        // Latest time first; equal times compare as 0.
        return if (parsedDate1 != null && parsedDate1.before(parsedDate2)) 1 else if (parsedDate1 == parsedDate2) 0 else -1
    }
}
