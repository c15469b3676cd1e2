/*
 * Hosts TurntableFragment in a bare FragmentActivity and drives a spin. It checks that exactly one
 * record lands in the decision store with today's date, the title shown and one of the wheel's
 * options. The second test first edits the title through a dialog, then fills the options dialog
 * that opens on start, showing that the edited values reach the stored record. Both tests advance
 * the main looper by seven seconds of simulated time so the spin can end before the store is read.
 */
package com.altetor.mjsnxbsd.history

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.decision.store.DecisionStore
import app.model.NotebookStore
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(AppTestRunner::class)
class TurntableFragmentTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun aSpinStoresTheChosenOptionForToday() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TurntableFragment()
        // commitNow attaches the fragment synchronously, so requireView works right after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val view = fragment.requireView()
        assertEquals("晴天做什么", view.findViewById<TextView>(R.id.tv_turntable_activity).text.toString())
        view.findViewById<TextView>(R.id.tv_turntable_start_deciding).performClick()
        // idleFor moves the paused looper's clock forward and runs every task due in that span,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

        val now = NotebookStore.currentTime()
        val stored = DecisionStore.getHistoricalDecisions()
        // A single spin stores exactly one record.
        assertEquals(1, stored.size)
        assertEquals("${now[0]}-${now[1]}-${now[2]}", stored[0].date)
        assertEquals("晴天做什么", stored[0].title)
        // The outcome is any of the six default labels, so only membership is checked; the content
        // doubles as the failure message.
        assertTrue(stored[0].content, stored[0].content in listOf("徒步登山", "露营", "KTV", "烧烤", "看海", "看电影"))
    }

    @Test
    fun theEditedTitleAndOptionsAreWhatTheSpinStores() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TurntableFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()

        view.findViewById<TextView>(R.id.tv_turntable_activity_edit).performClick()
        // getLatestDialog returns the most recently shown dialog, here the title editor.
        val titleDialog = ShadowDialog.getLatestDialog()
        titleDialog.findViewById<EditText>(R.id.et_modify_title_content).setText("周末")
        titleDialog.findViewById<TextView>(R.id.tv_modify_title_determine).performClick()
        assertEquals("周末", view.findViewById<TextView>(R.id.tv_turntable_activity).text.toString())

        // The options dialog opens as the wheel starts; its six answers replace the wheel's labels.
        view.findViewById<TextView>(R.id.tv_turntable_start_deciding).performClick()
        val optionsDialog = ShadowDialog.getLatestDialog()
        val ids = listOf(R.id.et_modify_deciding_one, R.id.et_modify_deciding_two, R.id.et_modify_deciding_three,
            R.id.et_modify_deciding_four, R.id.et_modify_deciding_five, R.id.et_modify_deciding_six)
        // Fills the fields in order with 选项0 through 选项5.
        ids.forEachIndexed { i, id -> optionsDialog.findViewById<EditText>(id).setText("选项$i") }
        optionsDialog.findViewById<TextView>(R.id.tv_modify_deciding_determine).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

        // single() fails if the spin stored no record or several.
        val stored = DecisionStore.getHistoricalDecisions().single()
        assertEquals("周末", stored.title)
        assertTrue(stored.content, stored.content in (0..5).map { "选项$it" })
    }
}
