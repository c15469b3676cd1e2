package com.altetor.mjsnxbsd.history

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.decision.store.DecisionStore
import app.model.ClickBinder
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
import java.time.Duration

@RunWith(AppTestRunner::class)
class TurntableFragmentTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun aSpinStoresTheChosenOptionForToday() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TurntableFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val view = fragment.requireView()
        assertEquals("晴天做什么", view.findViewById<TextView>(R.id.tv_turntable_activity).text.toString())
        view.findViewById<TextView>(R.id.tv_turntable_start_deciding).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))

        val now = ClickBinder.currentTime()
        val stored = DecisionStore.getHistoricalDecisions()
        assertEquals(1, stored.size)
        assertEquals("${now[0]}-${now[1]}-${now[2]}", stored[0].date)
        assertEquals("晴天做什么", stored[0].title)
        assertTrue(stored[0].content, stored[0].content in listOf("徒步登山", "露营", "KTV", "烧烤", "看海", "看电影"))
    }
}
