/*
 * Checks that the intro screen for type 2 shows its title. Its use button must start the photo
 * picker with the same type and then finish the intro screen.
 */
package com.altetor.mjsnxbsd.cartoon

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.altetor.comic.camera.PhotoPickActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class FunctionalDisplayActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun introOpensThePickerForItsType() {
        val app = RuntimeEnvironment.getApplication()
        grantStorage()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(app, FunctionalDisplayActivity::class.java).putExtra("type", 2)
        val activity = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent).setup().get()
        // The title shown is chosen from the type extra, here 2.
        assertEquals("老照片修复", activity.findViewById<TextView>(R.id.functional_display_title).text.toString())
        activity.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent is read from the application's shadow, not the activity's.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PhotoPickActivity::class.java.name, next.component!!.className)
        // The picker receives the type unchanged; 0 is only the default used when the extra is
        // missing.
        assertEquals(2, next.getIntExtra("type", 0))
        assertTrue(activity.isFinishing)
    }
}
