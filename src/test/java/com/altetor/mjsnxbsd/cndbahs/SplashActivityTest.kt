package com.altetor.mjsnxbsd.cndbahs

import android.os.Looper
import android.view.View
import app.core.helper.MmkvUtils
import app.privacy.AgreementPrefs
import com.app.magnifier.MainActivity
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
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementPrefs.getAgreementStatus())
    }
}
