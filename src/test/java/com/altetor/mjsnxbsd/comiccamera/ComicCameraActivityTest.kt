/*
 * Checks the zoom and exposure sliders and the save path after the shutter, using reflection on
 * the screen's private camera and imageCapture fields. The control calls are checked through the
 * recorded method names. The shutter is expected to create the album folder, and the capture
 * callback must broadcast a media scan of the file, show a toast and finish the screen.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.ImageCapture
import app.core.helper.FileUtils
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

/** There is no camera device here: CameraX binds nothing, so the test hands the screen a camera that records the
 *  control calls, and runs the shutter's flow from the capture callback on with a picture it writes. */
@RunWith(AppTestRunner::class)
class ComicCameraActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun slidersSetZoomAndExposureAndTheShutterSavesAPngScansItAndToasts() {
        grantStorage()
        val activity = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        val field = { name: String -> ComicCameraActivity::class.java.getDeclaredField(name).apply { isAccessible = true } }
        // imageCapture is set asynchronously, so the looper is pumped up to 200 times, 20 ms
        // apart; return@repeat skips only the sleep of that pass.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (field("imageCapture").get(activity) != null) return@repeat
            Thread.sleep(20)
        }
        assertNotNull(field("imageCapture").get(activity))

        val calls = mutableMapOf<String, Any?>()
        // Each CameraControl call stores its first argument under the method name, so a later call
        // to the same method overwrites the earlier value. Every call returns null.
        val control = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CameraControl::class.java)) { _, m, args ->
            calls[m.name] = args?.get(0); null
        }
        // Every Camera method other than getCameraControl returns null.
        field("camera").set(activity, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Camera::class.java)) { _, m, _ ->
            if (m.name == "getCameraControl") control else null
        })
        // Zoom progress 25 must give ratio 2.5, while light progress 3 must be passed on unchanged
        // as exposure index 3.
        activity.findViewById<SeekBar>(R.id.seekbar_scale).progress = 25
        activity.findViewById<SeekBar>(R.id.seekbar_light).progress = 3
        assertEquals(2.5f, calls["setZoomRatio"])
        assertEquals(3, calls["setExposureCompensationIndex"])

        // the shutter makes the album folder and asks CameraX for a picture
        activity.findViewById<View>(R.id.take_photo_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dir = File(FileUtils.photoRoot(), activity.getString(R.string.app_name))
        assertTrue(dir.isDirectory)
        // what the camera would write, then the code's own capture callback
        val photo = File(dir, "${System.currentTimeMillis()}${ComicCameraActivity.PHOTO_EXTENSION}")
        photo.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Loads the OnImageSavedCallback created inside takePhoto. Its constructor gets the photo
        // for each File parameter and the activity for every other one, so changing what that
        // callback holds breaks this line.
        val ctor = Class.forName(ComicCameraActivity::class.java.name + "\$takePhoto\$1").declaredConstructors.single()
        ctor.isAccessible = true
        val callback = ctor.newInstance(*ctor.parameterTypes.map { if (it == File::class.java) photo else activity }
            .toTypedArray()) as ImageCapture.OnImageSavedCallback
        // OutputFileResults(null) carries no saved Uri, so the callback has to work from the File
        // it holds.
        callback.onImageSaved(ImageCapture.OutputFileResults(null))
        shadowOf(Looper.getMainLooper()).idle()

        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals("file://" + photo.path, scan.dataString)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
