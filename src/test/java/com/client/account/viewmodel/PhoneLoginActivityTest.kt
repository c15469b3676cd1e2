/*
 * Walks an SMS login that starts from the Mine screen's avatar, which opens PhoneLoginActivity.
 * The test enters a phone number, accepts the agreement, asks LocalServer for a code, types the
 * code the server issued and submits. idleUntil polls until each asynchronous step is done. The
 * test then checks result code 200 and the stored login flag, phone and token, and feeds the
 * result back to Mine to see the masked number.
 */
package com.client.account.viewmodel

import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.core.helper.MmkvUtils
import com.valvono.search.MineActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.LocalServer

@RunWith(AppTestRunner::class)
class PhoneLoginActivityTest {
    @After
    fun tearDown() = closeApp()


    @Test
    fun smsCodeLoginFromTheMineAvatarStoresTheLogin() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        mine.findViewById<ImageView>(R.id.im_photo).performClick()
        val started = shadowOf(mine).nextStartedActivity
        assertEquals(PhoneLoginActivity::class.java.name, started.component!!.className)
        val login = Robolectric.buildActivity(PhoneLoginActivity::class.java, started).setup().get()

        val phone = "13800001234"
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        // Ticks the agreement before requesting a code.
        login.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        login.findViewById<TextView>(R.id.tv_get_sms).performClick()
        // The code is read from LocalServer, so the test waits until the server has issued one for
        // this number.
        idleUntil { LocalServer.smsCode(phone) != null }
        login.findViewById<EditText>(R.id.et_sms).setText(LocalServer.smsCode(phone))
        // No token stored yet: the tourist token is fetched first, then the SMS login runs.
        login.findViewById<TextView>(R.id.tv_btn).performClick()
        idleUntil { login.isFinishing }

        // 200 is the activity result code the login sets on finishing.
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(MmkvUtils.getBoolean("is_login"))
        assertEquals(phone, MmkvUtils.getString("login_phone"))
        assertTrue(!MmkvUtils.getString("login_token").isNullOrEmpty())
        // Back on Mine, the header shows the masked phone.
        shadowOf(mine).receiveResult(started, 200, null)
        // Masking keeps the first three and last four digits: 13800001234 becomes 138****1234.
        assertEquals("138****1234", mine.findViewById<TextView>(R.id.tv_phone).text.toString())
    }
}
