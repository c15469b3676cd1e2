/*
 * Runs the photo translation screen end to end. Before each test, keys are fetched through
 * KeyInfro and stored in MmkvUtils under baidu_ak and baidu_sk. Each test then writes a PNG with
 * the word HELLO on it and passes its path as the photos extra. The await helper pumps the main
 * looper while background work finishes, so a test can wait for translatedBitmap or for the
 * activity to finish. The tests cover the save path, the language picker dialog and the retake
 * confirmation.
 */
package com.altetor.mjsnxbsd.camera

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.helper.MmkvUtils
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class PhotoTranslateActivityTest {
    @After
    fun tearDown() = closeApp()

    @Before
    fun baiduKeys() {
        // the keys come from the key server, as the splash screen fetches them
        val done = CountDownLatch(1)
        KeyInfro.getAcccount("dbfdj", false, "hzzjjs", object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) {
                MmkvUtils.putString("baidu_ak", ak)
                MmkvUtils.putString("baidu_sk", sk)
                done.countDown()
            }
        })
        // If the callback does not arrive within 10 seconds the test fails here rather than
        // starting without keys.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        grantStorage()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        )
    }

    private fun start(from: String, to: String): PhotoTranslateActivity {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "sign.png")
        // Black text on a white 160×60 bitmap gives the screen legible content; the same file name
        // is overwritten on each call.
        val bitmap = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(bitmap).drawText("HELLO", 10f, 40f, Paint().apply { textSize = 28f })
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // fromTxt and toTxt receive the codes themselves, so the labels start out showing the
        // codes.
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoTranslateActivity::class.java)
            .putExtra("photos", file.absolutePath).putExtra("from", from).putExtra("to", to)
            .putExtra("fromTxt", from).putExtra("toTxt", to)
        return Robolectric.buildActivity(PhotoTranslateActivity::class.java, intent).setup().get()
    }

    private fun await(condition: () -> Boolean) {
        // Polls for up to 20 seconds, idling the main looper between 20 ms sleeps so callbacks
        // posted from worker threads run. The final assert repeats the check, so a timeout fails
        // instead of passing silently.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun photoIsTranslatedShownAndSaved() {
        val activity = start("auto", "zh")
        await { activity.translatedBitmap != null }
        // The save button must be visible once a translated bitmap exists.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_save).visibility)
        activity.findViewById<View>(R.id.tv_save).performClick()
        await { activity.isFinishing }
        // Saving finishes the screen with result code 996, the same code the camera screen
        // finishes on.
        assertEquals(996, shadowOf(activity).resultCode)
    }

    @Test
    fun languagePickerHandsOnCodes() {
        val activity = start("zh", "jp")
        activity.findViewById<View>(R.id.ly_translation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the click shows no picker or more than one.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<LanguagePickerDialog>().single()
        assertNotNull(dialog.view)
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen started with zh and jp, yet confirming without a change hands back auto and
        // en with their labels. So confirm reports the dialog's initial selection, not the
        // screen's current pair.
        assertEquals("auto", activity.fromLanguage)
        assertEquals("en", activity.toLanguage)
        assertEquals("自动检测", activity.findViewById<TextView>(R.id.tv_form).text.toString())
        assertEquals("英语", activity.findViewById<TextView>(R.id.tv_to).text.toString())
    }

    @Test
    fun retakeConfirmedReturnsToTheCamera() {
        val activity = start("auto", "en")
        activity.findViewById<View>(R.id.tv_agin_shoot).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The retake click shows a plain Dialog, found as the latest one, and its confirm finishes
        // the screen without any idling.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(activity.isFinishing)
    }
}
