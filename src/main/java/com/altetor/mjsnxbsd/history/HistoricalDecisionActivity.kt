/*
 * Shows the stored decision history as day groups, or an empty placeholder when nothing is stored.
 * initCore wires up the banner, the title bar, the back button and the RecyclerView with a single
 * DecisionDayAdapter. onResume calls refreshDecisions every time, so changes made elsewhere show
 * when the screen returns. refreshDecisions fetches the list and sorts it newest day first through
 * compareByDate. It then hands the day groups built by groupDecisionsByDay to the adapter.
 */
package com.altetor.mjsnxbsd.history

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altetor.mjsnxbsd.base.BaseActivity
import com.altetor.mjsnxbsd.history.adapter.DecisionDayAdapter
import com.zj.magnifier.moremultiple.R
import java.text.SimpleDateFormat
import app.core.helper.ClickDelegate
import app.core.helper.TitleBarHelper
import app.core.helper.MmkvUtils
import app.permission.util.BannerHelper
import app.decision.store.DecisionStore
import app.calendar.model.schedule.bean.DecisionRecord
import app.calendar.model.schedule.bean.DecisionDay

/**
 * Screen that lists all saved decisions grouped by day.
 *
 * Flow:
 * 1. Loads the full decision list.
 * 2. Shows the grouped RecyclerView or the empty placeholder.
 */
class HistoricalDecisionActivity : BaseActivity() {
    /**
     * Used by compareByDate to parse each record's date text; text that does not fit this pattern
     * makes parse throw.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Replaced by a freshly fetched list on each refresh, then sorted in place.
     */
    private var historicalDecisions: ArrayList<DecisionRecord> = ArrayList()
    private var dayAdapter: DecisionDayAdapter? = null

    override fun getLayoutId() = R.layout.activity_historical_decision

    override fun initCore(bundle: Bundle?) {
        val adContainer = findViewById<FrameLayout>(R.id.fl_a_t)
        BannerHelper.setupBanner(this, adContainer)

        TitleBarHelper.applyTo(this, findViewById<RelativeLayout>(R.id.rl_historical_decisions_top))
        ClickDelegate.bindClick(findViewById<ImageView>(R.id.iv_historical_decisions_back), object : ClickDelegate.Listener {
            override fun onClick() {
                finish()
            }
        })

        findViewById<RecyclerView>(R.id.recycler_historical_decisions).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Created once; each refresh only swaps its data through setList.
        dayAdapter = DecisionDayAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_historical_decisions).adapter = dayAdapter
    }

    override fun onResume() {
        super.onResume()
        refreshDecisions()
    }

    override fun onPause() {
        // Both flags are written every time the screen loses focus, before super.onPause runs.
        MmkvUtils.put("isFirst", true)
        MmkvUtils.put("isFirst3", true)
        super.onPause()
    }

    override fun initData() {
    }

    /**
     * Loads saved decisions, groups them by day and updates the adapter.
     */
    private fun refreshDecisions() {
        historicalDecisions = DecisionStore.getHistoricalDecisions()
        if (historicalDecisions.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.recycler_historical_decisions).visibility = android.view.View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_historical_decisions_empty).visibility = android.view.View.GONE
            // Newest day first; equal dates compare as 0.
            historicalDecisions.sortWith(Comparator { o1, o2 -> compareByDate(o1, o2) })
            // Grouping runs on the already sorted list, so the day groups come out newest first.
            dayAdapter?.setList(groupDecisionsByDay(historicalDecisions))
            return
        }

        findViewById<RecyclerView>(R.id.recycler_historical_decisions).visibility = android.view.View.GONE
        findViewById<LinearLayout>(R.id.ll_historical_decisions_empty).visibility = android.view.View.VISIBLE
    }

    /**
     * Sorts decisions from newest to oldest by stored date string.
     */
    private fun compareByDate(o1: DecisionRecord, o2: DecisionRecord): Int {
        val parsedDate1 = dateFormat.parse(o1.date)
        val parsedDate2 = dateFormat.parse(o2.date)
        // Returns 1 when o1 is earlier, which puts later days first: if o1 is one day before o2,
        // the result is 1 and o2 sorts ahead. A null first parse falls through to the equality
        // test and yields -1 unless both parses are null.
        return if (parsedDate1 != null && parsedDate1.before(parsedDate2)) 1 else if (parsedDate1 == parsedDate2) 0 else -1
    }

    /**
     * Creates one group per day and assigns matching decisions to each group.
     */
    private fun groupDecisionsByDay(decisions: ArrayList<DecisionRecord>): List<DecisionDay> {
        val groupedEntries = ArrayList<DecisionDay>()
        val dates = ArrayList<String>()
        for (decision in decisions) {
            dates.add(decision.date)
        }
        // distinct keeps first-occurrence order, so the groups follow the sorted order of
        // decisions.
        for (day in dates.distinct()) {
            groupedEntries.add(DecisionDay(day, ArrayList()))
        }
        for (group in groupedEntries) {
            for (decision in decisions) {
                // Matching is by exact string, so two texts for the same day that are written
                // differently form separate groups. Each group keeps its decisions in their sorted
                // order.
                if (decision.date == group.date) {
                    group.tempScheduleBeanList.add(decision)
                }
            }
        }
        return groupedEntries
    }
}
