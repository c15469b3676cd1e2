package com.altetor.mjsnxbsd.comiccamera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AppTestRunner::class)
class DocumentPhotoActivityTest {
    @After
    fun tearDown() = closeApp()

    private fun nextStarted(activity: Activity): Intent {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(30)
        }
        error("nothing started")
    }

    @Test
    fun completeStoresTheRecordAndTheEditorLoadsIt() {
        val page = File(RuntimeEnvironment.getApplication().cacheDir, "page.png")
        page.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = Photo(mutableListOf(page.absolutePath), "文件扫描", "文件扫描1", "", 0, 1L)
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentPhotoActivity::class.java)
            .putExtra("photos", photo).putExtra("contentType", 0)
        val document = Robolectric.buildActivity(DocumentPhotoActivity::class.java, intent).setup().get()
        assertEquals("1", document.findViewById<TextView>(R.id.tv_photo_number).text.toString())

        document.findViewById<View>(R.id.tv_complate).performClick()
        val toEditor = nextStarted(document)
        assertEquals(PhotoEditActivity::class.java.name, toEditor.component!!.className)
        assertTrue(toEditor.getIntExtra("id", 0) > 0)

        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, toEditor).setup().get()
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (editor.pendingApkItem.images != null) return@repeat
            Thread.sleep(30)
        }
        assertNotNull(editor.pendingApkItem.images)
        assertEquals("文件扫描1", editor.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(1, editor.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.tv_add).visibility)
    }
}
