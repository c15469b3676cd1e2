package com.altetor.mjsnxbsd.cndbahs

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.core.helper.MmkvUtils
import app.privacy.AgreementPrefs
import com.app.magnifier.MainActivity
import com.fenritix.web.agreement.AgreementActivity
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(AppTestRunner::class)
class SplashActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun agreeStoresConsentFetchesKeysAndOpensMainOnceSecondStartSkipsTheDialog() {
        AgreementPrefs.setAgreementStatus(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementPrefs.getAgreementStatus())
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!MmkvUtils.getString("baidu_ak").isNullOrEmpty()) return@repeat
            Thread.sleep(30)
        }
        assertFalse(MmkvUtils.getString("baidu_ak").isNullOrEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun disagreeFinishes() {
        AgreementPrefs.setAgreementStatus(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementPrefs.getAgreementStatus())
    }

    @Test
    fun theDialogsTwoLinksOpenTheAgreementPage() {
        AgreementPrefs.setAgreementStatus(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        for ((link, key) in links.zip(listOf("privacy_agreement", "user_agreement"))) {
            link.onClick(text)
            val started = shadowOf(splash).nextStartedActivity
            assertEquals(AgreementActivity::class.java.name, started.component!!.className)
            assertEquals(key, started.getStringExtra("url"))
        }
    }
}
