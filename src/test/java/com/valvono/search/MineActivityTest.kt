/*
 * Tests the Mine screen's menu rows and header actions. tapMenu logs in, builds MineActivity and
 * clicks the menu row with the given name. openNext then checks and builds the activity that click
 * started. Screens that use the network talk to LocalServer: tests set what it serves, such as the
 * latest version, and read what it received, such as feedback. Delayed logouts are run by moving
 * the main looper's clock forward three seconds.
 */
package com.valvono.search

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.MmkvUtils
import app.privacy.PushPreferences
import app.ui.dialog.UpdateDialog
import com.fenritix.web.agreement.AgreementActivity
import com.fenritix.web.agreement.WebViewActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import server.LocalServer
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class MineActivityTest {
    @After
    fun tearDown() = closeApp()


    /**
     * Idles before searching the menu so its rows are bound. An unknown name gives -1, which makes
     * the view-holder lookup fail.
     */
    private fun tapMenu(name: String): Activity {
        MmkvUtils.put("is_login", true)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        val menu = mine.findViewById<RecyclerView>(R.id.rv_service)
        shadowOf(Looper.getMainLooper()).idle()
        val index = (menu.adapter as MineActivity.MineAdapter).data.indexOfFirst { it.name == name }
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return mine
    }

    /**
     * The reified T lets one type argument both name the expected class and build it.
     * nextStartedActivity takes the intent off the queue.
     */
    private inline fun <reified T : Activity> openNext(from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun feedbackIsSentAndTheAnswerShown() {
        val feedback = openNext<FeedbackActivity>(tapMenu("意见反馈"))
        // With only the phone filled, submit is refused with a toast and nothing is sent.
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800001111")
        feedback.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        feedback.findViewById<EditText>(R.id.et_idea).setText("字太小了")
        feedback.findViewById<TextView>(R.id.tv_commit).performClick()
        // A successful submit finishes the screen. The toast then echoes the feedback text, and
        // the server's last received feedback holds the phone number.
        idleUntil { feedback.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("字太小了"))
        assertTrue(LocalServer.feedbackReceived().last().contains("13800001111"))
    }

    @Test
    fun aboutShowsTheInstalledVersion() {
        val about = openNext<AboutActivity>(tapMenu("关于我们"))
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        // The version shown is the installed versionName with a V in front.
        assertEquals("V$version", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun updateCheckOffersTheNewerServedVersionAndDownloadsIt() {
        // External storage is reported mounted, and the server offers 99.0.0, so the update check
        // finds a newer version and shows UpdateDialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        LocalServer.setLatestVersion("dbfdj", "99.0.0")
        val mine = tapMenu("检测更新")
        idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        assertTrue(ShadowDialog.getLatestDialog() is UpdateDialog && ShadowDialog.getLatestDialog().isShowing)

        // The download lands in the app's files and is handed to the package installer.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_download).performClick()
        // The install intent is captured inside the predicate because reading nextStartedActivity
        // removes it from the queue.
        var install: Intent? = null
        idleUntil { shadowOf(mine).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The downloaded body, which contains the served version, is saved at ntyy/ntyy.apk under
        // filesDir.
        assertTrue(File(mine.filesDir, "ntyy/ntyy.apk").readText().contains("99.0.0"))
    }

    @Test
    fun theAgreementPagesLoadTheLinksTheServerGives() {
        // Each menu name is paired with the page its loaded link must end with, and the failure
        // message names the row and the URL.
        listOf("用户协议" to "/user.html", "隐私协议" to "/privacy.html", "第三方SDK" to "/sdk_list.html", "个人信息" to "/detailed_list.html")
            .forEach { (name, page) ->
                val web = shadowOf(openNext<AgreementActivity>(tapMenu(name)).findViewById<WebView>(R.id.webView))
                idleUntil { web.lastLoadedUrl?.endsWith(page) == true }
                assertTrue("$name: ${web.lastLoadedUrl}", web.lastLoadedUrl.endsWith(page))
            }
    }

    @Test
    fun logoutClearsTheLoginAndTheHeaderAsksToLogIn() {
        MmkvUtils.put("is_login", true)
        MmkvUtils.put("login_phone", "13800001234")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // Logged in with a stored phone, the header shows something other than the login prompt.
        assertTrue(mine.findViewById<TextView>(R.id.tv_phone).text.toString() != "点击头像登录")
        mine.findViewById<TextView>(R.id.tv_logout).performClick()
        assertFalse(MmkvUtils.getBoolean("is_login"))
        assertEquals("", MmkvUtils.getString("login_phone"))
        assertEquals("点击头像登录", mine.findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun revokingTheAgreementLogsOutThreeSecondsLater() {
        PushPreferences.instance().setPersonPushEnabled(true)
        tapMenu("撤销协议")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        // Just after confirming, the login is still kept. Only moving the looper clock forward
        // three seconds runs the delayed logout, which also turns personal push off.
        assertTrue(MmkvUtils.getBoolean("is_login"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(MmkvUtils.getBoolean("is_login"))
        assertFalse(PushPreferences.instance().isPersonPushEnabled())
    }

    @Test
    fun cancellingTheAccountTakesTwoConfirmationsThenLogsOut() {
        tapMenu("注销账号")
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<TextView>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog()
        // The first confirmation opens a new dialog titled 确认注销. Logout comes only after the
        // second confirmation and the three-second advance.
        assertTrue(second !== first)
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        second.findViewById<TextView>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(MmkvUtils.getBoolean("is_login"))
    }

    @Test
    fun thePushToggleStoresItsState() {
        // The stored push state is read before clicking, so the test holds whichever way the
        // toggle starts.
        val toggle = Robolectric.buildActivity(MineActivity::class.java).setup().get().findViewById<ImageButton>(R.id.iv_check)
        val before = PushPreferences.instance().isPersonPushEnabled()
        toggle.performClick()
        assertEquals(!before, toggle.isSelected)
        assertEquals(!before, PushPreferences.instance().isPersonPushEnabled())
    }

    @Test
    fun theFilingLinkOpensInTheWebView() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // The filing row starts WebViewActivity, whose WebView must load exactly the filing query
        // page.
        mine.findViewById<LinearLayout>(R.id.ll_beian).performClick()
        val web = openNext<WebViewActivity>(mine).findViewById<WebView>(R.id.webView)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(web).lastLoadedUrl)
    }
}
