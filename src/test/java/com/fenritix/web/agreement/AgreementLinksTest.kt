/*
 * Checks that AgreementActivity fetches the agreement links from the local test server, stores
 * them under fixed keys, and loads the requested privacy link into its WebView. The links must sit
 * under the server base named by the HostSetting system property, and PrefsUtil and MmkvUtils must
 * return the same stored value.
 */
package com.fenritix.web.agreement

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.core.helper.MmkvUtils
import app.core.helper.PrefsUtil
import app.network.HostSetting
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class AgreementLinksTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun linksAreFetchedFromTheLocalServerStoredAndShown() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AgreementActivity::class.java)
            .putExtra("url", "privacy_agreement").putExtra("title", "隐私政策").putExtra("type", 0)
        val activity = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
        // Idles the main looper for up to 500 rounds, skipping the 10 ms sleep in any round where
        // the detailed-list link is already stored.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!PrefsUtil.getString("detailed_list_agreement").isNullOrEmpty()) return@repeat
            Thread.sleep(10)
        }
        // the links name the app source the header interceptor sent, on the server the setting names
        val privacy = PrefsUtil.getString("privacy_agreement")!!
        // The privacy link must begin with the server base from the HostSetting property followed
        // by protocol/dbfdj/, and the failure message shows the link.
        assertTrue(privacy, privacy.startsWith(System.getProperty(HostSetting.PROPERTY) + "protocol/dbfdj/"))
        assertTrue(PrefsUtil.getString("user_agreement")!!.endsWith("/user.html"))
        assertTrue(PrefsUtil.getString("sdk_list_agreement")!!.endsWith("/sdk_list.html"))
        // one store for both key-value helpers (Splash reads what this screen wrote)
        assertEquals(privacy, MmkvUtils.getString("privacy_agreement"))
        // The non-local return ends the test as soon as the WebView's last URL equals the stored
        // privacy link. The final assertion runs only after 1000 rounds without a match.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl == privacy) return
            Thread.sleep(10)
        }
        assertEquals(privacy, shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
