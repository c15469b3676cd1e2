/*
 * Exercises the dialog fragments on a bare FragmentActivity under a plain Application. It checks
 * the progress dialog's tip, counter and dim amount, showing it again after a cancel, full-screen
 * width for a dialog without a title, getting option dialogs back by tag after recreation, and the
 * sort sheet reporting a choice. Every show is followed by idling the main looper so the fragment
 * transaction and view creation run before views are read.
 */
package com.eldenex.dialog

import android.app.Application
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class DialogsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * A minimal subclass that turns isNoTitle on, so the width given to untitled dialogs can be
     * checked.
     */
    class NoTitleDialog : BaseCustomDialog() {
        override fun isNoTitle() = true
        override fun getLayoutId() = 2131427425
    }

    @Test
    fun formatProgressDialogShowsTipAndCount() {
        val dialog = ScanProgressDialog(activity, 3)
        dialog.showWithBackStack(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()

        val view = dialog.requireView()
        assertEquals("图片格式转化中..", view.findViewById<TextView>(R.id.tv_tip).text.toString())
        // updateProgress(3, 10) shows as current/total, "3/10".
        dialog.updateProgress(3, 10)
        assertEquals("3/10", view.findViewById<TextView>(R.id.tv_current_progress).text.toString())
        // The window dims by 0.8; the 0.001 tolerance absorbs float rounding.
        assertEquals(0.8f, dialog.dialog!!.window!!.attributes.dimAmount, 0.001f)
    }

    @Test
    fun aCancelledProgressDialogShowsAgainAndANoTitleDialogGetsItsWidth() {
        val dialog = ScanProgressDialog(activity, 1)
        dialog.showWithBackStack(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        // The cancel goes through the Dialog itself. The fragment must leave the manager, which is
        // what lets the same instance be shown again below.
        dialog.dialog!!.cancel()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)
        dialog.showWithBackStack(activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.dialog!!.isShowing)

        val noTitle = NoTitleDialog()
        noTitle.show(activity.supportFragmentManager, "noTitle")
        ShadowLooper.idleMainLooper()
        // A no-title dialog's window is as wide as the screen in pixels.
        assertEquals(activity.resources.displayMetrics.widthPixels, noTitle.dialog!!.window!!.attributes.width)
    }

    @Test
    fun optionDialogsComeBackWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        FileOptionsDialog(controller.get(), "合同", "[]").show(controller.get().supportFragmentManager, "moreMenu")
        SortOptionsDialog(controller.get()).show(controller.get().supportFragmentManager, "sortDialog")
        ShadowLooper.idleMainLooper()
        // recreate tears down and rebuilds the activity, and the rebuilt manager must still hold
        // both dialogs under their tags.
        val restored = controller.recreate().get().supportFragmentManager
        ShadowLooper.idleMainLooper()
        assertTrue(restored.findFragmentByTag("moreMenu") is FileOptionsDialog)
        assertTrue(restored.findFragmentByTag("sortDialog") is SortOptionsDialog)
    }

    @Test
    fun sortChoiceReportsTheTappedOptionAndCloses() {
        val dialog = SortOptionsDialog(activity)
        var chosen = 0
        dialog.listener = object : SortOptionsDialog.SortOptionListener {
            override fun onOptionSelected(option: Int) { chosen = option }
        }
        dialog.show(activity.supportFragmentManager, "sortDialog")
        ShadowLooper.idleMainLooper()

        dialog.requireView().findViewById<RadioButton>(R.id.rb_sort_z).performClick()
        ShadowLooper.idleMainLooper()

        // The sheet reports the tapped radio button's view id and removes itself, so its tag no
        // longer finds a fragment.
        assertEquals(R.id.rb_sort_z, chosen)
        assertFalse(dialog.isAdded)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("sortDialog") == null)
    }
}
