/*
 * Drives the comic camera screen under Robolectric. The album button must start the photo picker
 * for a result, and a picker reply must be forwarded to the translate screen. The translate
 * screen's reply must then finish the camera. Replies are injected with receiveResult on the
 * activity shadow, and the main looper is idled after each click so posted work runs before
 * started intents are read. The overlay test lays views out at a fixed 360×640 and counts the
 * drawing calls their onDraw makes.
 */
package com.altetor.mjsnxbsd.camera

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.view.View
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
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
import java.io.File

@RunWith(AppTestRunner::class)
class ComicCameraActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun albumPhotoGoesToTranslationAndItsSaveClosesTheCamera() {
        val app = RuntimeEnvironment.getApplication()
        grantStorage()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.album_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val select = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PhotoSelectActivity::class.java.name, select.intent.component!!.className)
        // The picker must be started for a result with request code 700; the reply injected next
        // answers that same request with result code 701 and a photos path.
        assertEquals(700, select.requestCode)

        // The camera is expected to copy the photos extra unchanged into the translate intent and
        // to set from to auto.
        shadowOf(activity).receiveResult(select.intent, 701, Intent().putExtra("photos", "/sdcard/p.jpg"))
        val translate = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PhotoTranslateActivity::class.java.name, translate.intent.component!!.className)
        assertEquals("/sdcard/p.jpg", translate.intent.getStringExtra("photos"))
        assertEquals("auto", translate.intent.getStringExtra("from"))

        // Result code 996 with a null data Intent is the reply that makes the camera finish
        // itself.
        shadowOf(activity).receiveResult(translate.intent, 996, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shutterBeforeTheCameraIsBoundDoesNothing() {
        grantStorage()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Only create() runs, not start or resume, so the camera is never bound and the shutter
        // has nothing to capture with. The test checks that no activity is started and the screen
        // stays open.
        val activity = Robolectric.buildActivity(ComicCameraActivity::class.java).create().get()
        activity.findViewById<View>(R.id.take_photo_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    /** Lays the view out and counts the lines, rectangles and paths its onDraw puts on a canvas. */
    private fun shapesDrawn(view: View): Int {
        assertEquals(View.VISIBLE, view.visibility)
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 360, 640)
        var shapes = 0
        // The anonymous Canvas wraps a real bitmap, but its three overrides skip super, so nothing
        // is painted. Only these three calls are counted; drawCircle, drawLines, drawText and the
        // like are not counted.
        view.draw(object : Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)) {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) { shapes++ }
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { shapes++ }
            override fun drawPath(path: Path, paint: Paint) { shapes++ }
        })
        return shapes
    }

    @Test
    fun gridAndScanOverlaysAreDrawn() {
        val app = RuntimeEnvironment.getApplication()
        grantStorage()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        // The iv_cameta_gril click is what must make the grid view visible; shapesDrawn asserts
        // VISIBLE first, so without the click the test fails there.
        camera.findViewById<View>(R.id.iv_cameta_gril).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // At 360×640 the grid must make exactly four line, rectangle or path calls in total.
        assertEquals(4, shapesDrawn(camera.findViewById<CrosshairView>(R.id.gridview)))

        // A 40×40 blank PNG is written so the translate screen has a real file to load.
        val photo = File(app.cacheDir, "p.png").apply { outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val translate = Robolectric.buildActivity(PhotoTranslateActivity::class.java, Intent(app, PhotoTranslateActivity::class.java)
            .putExtra("photos", photo.path).putExtra("from", "auto").putExtra("to", "en").putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")).setup().get()
        // The scan overlay must make eight of the counted calls.
        assertEquals(8, shapesDrawn(translate.findViewById<QrScanOverlayView>(R.id.scanner_view)))
    }
}
