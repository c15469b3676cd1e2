package com.valvono.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.MmkvUtils
import app.ui.dialog.UpdateDialog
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
import org.robolectric.shadows.ShadowToast
import server.LocalServer

@RunWith(AppTestRunner::class)
class MineActivityTest {
    @After
    fun tearDown() = closeApp()

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun tapMenu(name: String): Activity {
        MmkvUtils.put("is_login", true)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        val menu = mine.findViewById<RecyclerView>(R.id.rv_service)
        shadowOf(Looper.getMainLooper()).idle()
        val index = (menu.adapter as MineActivity.MineAdapter).data.indexOfFirst { it.name == name }
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return mine
    }

    private inline fun <reified T : Activity> openNext(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun feedbackIsSentAndTheAnswerShown() {
        val feedback = openNext<FeedbackActivity>(tapMenu("意见反馈"))
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800001111")
        feedback.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        feedback.findViewById<EditText>(R.id.et_idea).setText("字太小了")
        feedback.findViewById<TextView>(R.id.tv_commit).performClick()
        idleUntil { feedback.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("字太小了"))
        assertTrue(LocalServer.feedbackReceived().last().contains("13800001111"))
    }

    @Test
    fun aboutShowsTheInstalledVersion() {
        val about = openNext<AboutActivity>(tapMenu("关于我们"))
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        assertEquals("V$version", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun updateCheckOffersTheNewerServedVersion() {
        LocalServer.setLatestVersion("dbfdj", "99.0.0")
        tapMenu("检测更新")
        idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        assertTrue(ShadowDialog.getLatestDialog() is UpdateDialog && ShadowDialog.getLatestDialog().isShowing)
    }
}
