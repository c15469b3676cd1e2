/*
 * Tests the image restore screen: next() opens it on a source file, taps "下一步" and polls until the
 * label turns to "重命名" or a caller condition holds. The tests then check the PNG written to the
 * app folder, the stored record's title, the halved height of a large input, and that an
 * unreadable source closes the progress dialog and leaves the button label as it was.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import app.core.helper.FileUtils
import com.lantetor.nausjiz.AppDatabase
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AppTestRunner::class)
class RestoreImageActivityTest {
    @After
    fun tearDown() = closeApp()

    /** Opens the screen on [source], taps "下一步" and waits until the restore is shown (or [done] holds). */
    private fun next(source: File, done: (RestoreImageActivity) -> Boolean = { false }): RestoreImageActivity {
        val app = RuntimeEnvironment.getApplication()
        val photo = Photo(mutableListOf(source.absolutePath), "文件扫描", "文件扫描1", "", 0, 1L)
        val activity = Robolectric.buildActivity(RestoreImageActivity::class.java,
            Intent(app, RestoreImageActivity::class.java).putExtra("photos", photo)).setup().get()
        val right = activity.findViewById<TextView>(R.id.tv_right)
        assertEquals("下一步", right.text.toString())

        right.performClick()
        // Polls up to 200 times with a 50 ms sleep, about 10 s. After a timeout it still returns
        // the activity, so each caller makes its own assertions about the outcome.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (right.text.toString() == "重命名" || done(activity)) return activity
            Thread.sleep(50)
        }
        return activity
    }

    /**
     * Lists the .png files in the app-named folder under FileUtils' root dir; listFiles()!! fails
     * if that folder was never created.
     */
    private fun restored() = File(FileUtils.getRootDir(), RuntimeEnvironment.getApplication().getString(R.string.app_name)).listFiles()!!.filter { it.name.endsWith(".png") }

    @Test
    fun nextSendsThePictureAndShowsAndStoresTheRestoredOne() {
        val app = RuntimeEnvironment.getApplication()
        val source = File(app.cacheDir, "stretched.png")
        source.outputStream().use {
            // A plain 16x8 blue image, small enough to be sent as is.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val right = next(source).findViewById<TextView>(R.id.tv_right)
        assertEquals("重命名", right.text.toString())
        val saved = restored()
        assertEquals(1, saved.size)
        assertTrue(BitmapFactory.decodeFile(saved[0].absolutePath) != null)
        // The record is titled as the screen is.
        val stored = { runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() } }
        idleUntil { stored().isNotEmpty() }
        assertEquals(listOf("图像恢复"), stored().map { it.title })
    }

    @Test
    fun aLargePictureIsSentCompressed() {
        // 2560 px of noise (well over 100 KB): the compressor halves it, and the restore is made from what is sent
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "wide.png")
        // The fixed seed makes the noise the same on every run, and OR-ing in 0xff shl 24 forces
        // every pixel fully opaque.
        val random = java.util.Random(1)
        source.outputStream().use {
            Bitmap.createBitmap(IntArray(2560 * 40) { random.nextInt() or (0xff shl 24) }, 2560, 40, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Guards the premise: noise must push the PNG above 100 KB, or the compression path would
        // not be exercised.
        assertTrue(source.length() > 100 * 1024)
        next(source)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(restored().single().absolutePath, bounds)
        // The source is 40 px high and is halved before sending, so the restored image is 20 px
        // high.
        assertEquals(20, bounds.outHeight)
    }

    @Test
    fun anUnreadablePictureClosesTheProgress() {
        // The file is never written, so the screen gets a path it cannot read.
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "deleted.png")
        // The extra condition stops polling as soon as the progress dialog is no longer added,
        // since the label never turns to "重命名" here.
        val activity = next(source) { it.progressDialog?.isAdded == false }
        assertFalse(activity.progressDialog!!.isAdded)
        // The button keeps its "下一步" label, so a failed restore leaves the screen ready to try
        // again.
        assertEquals("下一步", activity.findViewById<TextView>(R.id.tv_right).text.toString())
    }
}
