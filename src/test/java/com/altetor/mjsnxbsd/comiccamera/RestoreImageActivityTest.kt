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

    @Test
    fun nextSendsThePictureAndShowsAndStoresTheRestoredOne() {
        val app = RuntimeEnvironment.getApplication()
        val source = File(app.cacheDir, "stretched.png")
        source.outputStream().use {
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val photo = Photo(mutableListOf(source.absolutePath), "文件扫描", "文件扫描1", "", 0, 1L)
        val activity = Robolectric.buildActivity(RestoreImageActivity::class.java,
            Intent(app, RestoreImageActivity::class.java).putExtra("photos", photo)).setup().get()
        val right = activity.findViewById<TextView>(R.id.tv_right)
        assertEquals("下一步", right.text.toString())

        right.performClick()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (right.text.toString() == "重命名") return@repeat
            Thread.sleep(50)
        }
        assertEquals("重命名", right.text.toString())
        val saved = File(FileUtils.getRootDir(), app.getString(R.string.app_name)).listFiles()!!.filter { it.name.endsWith(".png") }
        assertEquals(1, saved.size)
        assertTrue(BitmapFactory.decodeFile(saved[0].absolutePath) != null)
        // The record is titled as the screen is.
        val stored = { runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() } }
        idleUntil { stored().isNotEmpty() }
        assertEquals(listOf("图像恢复"), stored().map { it.title })
    }
}
