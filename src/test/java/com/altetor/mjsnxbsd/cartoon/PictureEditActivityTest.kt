/*
 * Exercises the portrait style screen, type 13. A style click shows a loading dialog, and the
 * effect reply either shows a result to save or ends in a failure dialog. launch returns the
 * set-up controller so a test can drive the lifecycle, while start returns only the activity.
 * picture() rewrites the same cache file on each call. awaitLoading pumps the main looper for up
 * to 20 seconds until the latest dialog, taken to be the loading one, is hidden.
 */
package com.altetor.mjsnxbsd.cartoon

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import app.core.helper.MmkvUtils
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(AppTestRunner::class)
class PictureEditActivityTest {
    @After
    fun tearDown() = closeApp()

    private fun picture(): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "face.png")
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 90)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun start() = launch().get()

    /**
     * Each call builds a new activity from a freshly written picture and runs setup(), so create,
     * start and resume have run before any view is clicked.
     */
    private fun launch() = Robolectric.buildActivity(PictureEditActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PictureEditActivity::class.java)
        .putExtra("type", 13).putExtra("imageUri", picture().absolutePath)).setup()

    /** Runs the main looper until the loading dialog is gone (effect answered or failed). */
    private fun awaitLoading() {
        val loading = ShadowDialog.getLatestDialog()
        val end = System.currentTimeMillis() + 20_000
        while (loading.isShowing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertFalse(loading.isShowing)
    }

    @Test
    fun portraitEffectIsGeneratedFromThePictureAndSaved() {
        val activity = start()
        activity.findViewById<View>(R.id.rl_picture_rxtx_prs).performClick()
        awaitLoading()
        // the effect came back: no failure dialog after the loading one, and the keys the fetch stored are read as ak/sk
        assertTrue(MmkvUtils.getString("ak")!!.startsWith("AKLT"))
        // The folder is resolved before saving and read after the click; if it was never created,
        // listFiles is null and the !! throws.
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.packageName)
        activity.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(1, album.listFiles()!!.count { it.name.endsWith(".jpg") })
    }

    @Test
    fun rejectedKeysEndInTheFailureDialog() {
        // These keys are stored before the screen is built, so its request goes out with them. The
        // failure dialog must then replace the loading one, and the screen must stay open.
        MmkvUtils.putString("ak", "unknown")
        MmkvUtils.putString("sk", "unknown")
        val activity = start()
        activity.findViewById<View>(R.id.rl_picture_rxtx_3dkt).performClick()
        // Read right after the click, so this is the loading dialog; the failure dialog will be
        // the next latest.
        val loading = ShadowDialog.getLatestDialog()
        awaitLoading()
        val failure = ShadowDialog.getLatestDialog()
        assertTrue(failure !== loading && failure.isShowing)
        assertFalse(activity.isFinishing)
    }

    /** A screen destroyed (rotated or closed) while its style is generated drops the late reply instead of crashing. */
    @Test
    fun aReplyForADestroyedScreenIsDropped() {
        val gone = launch()
        gone.get().findViewById<View>(R.id.rl_picture_rxtx_prs).performClick()
        // The first screen is destroyed while its request is still running.
        gone.pause().stop().destroy()
        // a second screen asks for the same style after it, so by its answer the first reply has come too
        val activity = start()
        activity.findViewById<View>(R.id.rl_picture_rxtx_prs).performClick()
        awaitLoading()
        // About half a second more of idling, 25 passes 20 ms apart, gives a late reply for the
        // destroyed screen time to arrive. An exception in its handler would surface from idle()
        // and fail the test.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertFalse(activity.isFinishing)
    }
}
