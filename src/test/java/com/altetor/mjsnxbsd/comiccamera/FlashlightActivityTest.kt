package com.altetor.mjsnxbsd.comiccamera

import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration

@RunWith(AppTestRunner::class)
class FlashlightActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun tapSwitchesTheTorchOnAndOff() {
        val cameraManager = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(CameraManager::class.java)
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val activity = Robolectric.buildActivity(FlashlightActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.iv_flash_light_bg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_sun).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.iv_flash_light_bg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(cameraManager).getTorchMode("0"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_sun).visibility)
    }
}
