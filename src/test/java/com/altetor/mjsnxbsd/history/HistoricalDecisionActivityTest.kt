/*
 * Seeds the decision store with one record on a fixed past day and three for today, then opens the
 * history screen. It checks that the outer list groups records by date with the newest day first
 * and labels today's row specially, and that the inner list orders records by time, latest first.
 * Today's key is built from NotebookStore.currentTime() as unpadded year-month-day.
 */
package com.altetor.mjsnxbsd.history

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.model.schedule.bean.DecisionRecord
import app.decision.store.DecisionStore
import app.model.NotebookStore
import com.altetor.mjsnxbsd.history.adapter.DecisionDayAdapter
import com.altetor.mjsnxbsd.history.adapter.DecisionItemAdapter
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class HistoricalDecisionActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun storedDecisionsAreGroupedByDayNewestFirst() {
        val now = NotebookStore.currentTime()
        // Unpadded, in the same form as the 2024-1-5 record below, so both date keys share one
        // format.
        val today = "${now[0]}-${now[1]}-${now[2]}"
        // The last three arguments are the time of day: the two later records tie at 8, 0, 0, and
        // 20, 30, 0 is the latest.
        DecisionStore.addHistoricalDecision(DecisionRecord("2024-1-5", "晴天做什么", "露营", 2024, 1, 5, 9, 5, 7))
        DecisionStore.addHistoricalDecision(DecisionRecord(today, "晴天做什么", "看海", now[0], now[1], now[2], 8, 0, 0))
        DecisionStore.addHistoricalDecision(DecisionRecord(today, "晴天做什么", "烧烤", now[0], now[1], now[2], 8, 0, 0))
        DecisionStore.addHistoricalDecision(DecisionRecord(today, "周末", "KTV", now[0], now[1], now[2], 20, 30, 0))

        val activity = Robolectric.buildActivity(HistoricalDecisionActivity::class.java).setup().get()
        // Idle before reading adapters so work the activity queued during setup has run.
        shadowOf(Looper.getMainLooper()).idle()

        val days = activity.findViewById<RecyclerView>(R.id.recycler_historical_decisions)
        assertEquals(listOf(today, "2024-1-5"), (days.adapter as DecisionDayAdapter).data.map { it.date })
        // findViewHolderForAdapterPosition only finds bound rows; !! fails the test if row 0 was
        // not laid out.
        val todayRow = days.findViewHolderForAdapterPosition(0)!!.itemView
        // Today's row shows 今日 in place of its date string.
        assertEquals("今日", todayRow.findViewById<TextView>(R.id.item_task_time).text.toString())
        // Latest time first; the two equal times keep the order they were stored in.
        val items = todayRow.findViewById<RecyclerView>(R.id.rv_item_task).adapter as DecisionItemAdapter
        assertEquals(listOf("KTV", "看海", "烧烤"), items.data.map { it.content })
    }
}
