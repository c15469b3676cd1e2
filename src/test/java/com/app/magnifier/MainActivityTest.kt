/*
 * Checks the main screen's three-tab bar. Each tab click shows exactly one visible fragment, swaps
 * in the selected icon and text colour, and resets the other tabs. One back press only warns with
 * a toast, and a second press finishes the activity. The second test recreates the activity after
 * switching tabs, then checks that it comes back on Home and that switching tabs again creates no
 * duplicate fragment.
 */
package com.app.magnifier

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.altetor.mjsnxbsd.comiccamera.HomeFragment
import com.altetor.mjsnxbsd.history.TurntableFragment
import com.altetor.mjsnxbsd.notebook.NotebookFragment
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun tabsSwitchFragmentsAndIconsAndBackTwiceExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val selected = main.getColor(R.color.colorAccent)
        val unselected = main.getColor(R.color.tab_text_unselected)
        // createdFromResId is the resource the ImageView's drawable was built from, so icons
        // compare as resource ids.
        fun icon(id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId
        fun colour(id: Int) = main.findViewById<TextView>(id).currentTextColor
        // Keeps only visible fragments, so tabs that are kept but hidden do not count.
        fun shown() = main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }

        assertEquals(listOf(HomeFragment::class.java), shown())
        // Idle after each tab click so the fragment transaction commits before shown() is read.
        main.findViewById<android.view.View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NotebookFragment::class.java), shown())
        assertEquals(R.mipmap.ic_tab_two_selected, icon(R.id.iv_two))
        assertEquals(R.mipmap.ic_tab_one, icon(R.id.iv_one))
        assertEquals(selected, colour(R.id.tv_two))
        assertEquals(unselected, colour(R.id.tv_one))

        main.findViewById<android.view.View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(TurntableFragment::class.java), shown())
        assertEquals(R.mipmap.ic_tab_three_selected, icon(R.id.iv_three))
        assertEquals(R.mipmap.ic_tab_two, icon(R.id.iv_two))

        main.findViewById<android.view.View>(R.id.ll_one).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(HomeFragment::class.java), shown())
        assertEquals(R.mipmap.ic_tab_one_selected, icon(R.id.iv_one))
        assertEquals(unselected, colour(R.id.tv_three))

        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Called right after the first press with the looper clock unmoved; this press finishes
        // the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedMainKeepsOneFragmentPerTabAndShowsHome() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate runs the full destroy and re-create cycle with saved state, as a configuration
        // change would.
        val main = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun shown() = main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }

        // Home is shown even though Notebook was the selected tab before recreation.
        assertEquals(listOf(HomeFragment::class.java), shown())
        main.findViewById<android.view.View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NotebookFragment::class.java), shown())
        // Only one HomeFragment exists after the restore and a further tab switch, so the restored
        // one is reused rather than added again.
        assertEquals(1, main.supportFragmentManager.fragments.count { it is HomeFragment })
    }
}
