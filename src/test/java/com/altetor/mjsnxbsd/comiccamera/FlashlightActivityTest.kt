/*
 * Checks that tapping the flashlight screen's background switches the torch of a Robolectric fake
 * camera on and then off. It also checks that the sun icon is shown while the torch is lit and
 * hidden once it is off.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import java.time.Duration

@RunWith(AppTestRunner::class)
class FlashlightActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun tapSwitchesTheTorchOnAndOff() {
        val cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        // Robolectric's ShadowCameraManager keeps the torch state per camera id, so a camera "0"
        // must be registered before the screen looks for one.
        val camera = Shadow.extract<ShadowCameraManager>(cameraManager)
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val activity = Robolectric.buildActivity(FlashlightActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.iv_flash_light_bg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(camera.getTorchMode("0"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_sun).visibility)

        // Moves the looper clock two seconds on, so the second tap lands well after the first; the
        // test relies on this gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.iv_flash_light_bg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(camera.getTorchMode("0"))
        // Turning the torch off must also hide the icon again, not only change the torch state.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_sun).visibility)
    }
}
