/*
 * Walks the phone-cooling flow. The guide screen reports a temperature and the number of running
 * apps, and its commit button opens the cooling screen. The cooling screen ignores back and, after
 * a delay, opens the result screen with from_statu 10. The result screen works out how far the
 * temperature fell from the value stored in PushPreferences, and later guide and result screens
 * read that stored state. Delays are driven by idleFor on the main looper's clock.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.privacy.PushPreferences
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class CoolingFlowTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun guideCoolsThroughCoolingToTheResult() {
        val app = RuntimeEnvironment.getApplication()
        // One installed package with a label makes the guide count one running app; its name and
        // label are only test data.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; nonLocalizedLabel = "便签" }
        })
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // In a fresh state the guide starts at 32, which the result later subtracts from.
        assertEquals("32", guide.findViewById<TextView>(R.id.tv_number).text.toString())
        assertEquals("1个运行中的软件发热", guide.findViewById<TextView>(R.id.tv_app_number).text.toString())
        assertEquals("手机温度过高", guide.findViewById<TextView>(R.id.tv_tip).text.toString())
        // One second of the guide's countdown passes before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        guide.findViewById<View>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toCooling = shadowOf(guide).nextStartedActivity
        assertEquals(CoolingActivity::class.java.name, toCooling.component!!.className)
        // the tap ended the countdown: its end starts no second cooling
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(guide).nextStartedActivity)

        val cooling = Robolectric.buildActivity(CoolingActivity::class.java, toCooling).setup().get()
        assertEquals("手机降温中", cooling.findViewById<TextView>(R.id.tv_title).text.toString())
        // Back is ignored while cooling, so the screen stays open.
        cooling.onBackPressed()
        assertFalse(cooling.isFinishing)
        // Three seconds of looper time end the cooling and start the result screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val toResult = shadowOf(cooling).nextStartedActivity
        assertEquals(PowerGuideActivity::class.java.name, toResult.component!!.className)
        assertEquals(10, toResult.getIntExtra("from_statu", 0))

        // A copy of the started intent, so from_statu 10 reaches the result screen.
        val result = Robolectric.buildActivity(PowerGuideActivity::class.java, Intent(toResult)).setup().get()
        // The stored value, converted with toInt, is the new temperature. For example, a stored 29
        // gives 32 − 29 = 3 degrees cooled, and the text must show 3.
        val cooled = 32 - PushPreferences.instance().getValue().toInt()
        assertTrue(cooled in 1..4)
        assertEquals("成功降温了${cooled}°C", result.findViewById<TextView>(R.id.tv_text).text.toString())
        result.findViewById<View>(R.id.iv_com_back).performClick()
        assertTrue(result.isFinishing)

        // Within 30 minutes the stored cooling time and temperature decide what both screens show.
        val again = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // With 3 degrees cooled, the guide now shows 29 together with the normal-temperature tip.
        assertEquals("${32 - cooled}", again.findViewById<TextView>(R.id.tv_number).text.toString())
        assertEquals("手机温度正常", again.findViewById<TextView>(R.id.tv_tip).text.toString())
        val second = Robolectric.buildActivity(PowerGuideActivity::class.java, Intent(toResult)).setup().get()
        // A second result screen shows the completed text instead of a new drop.
        assertEquals("降温已完成", second.findViewById<TextView>(R.id.tv_text).text.toString())
    }
}
