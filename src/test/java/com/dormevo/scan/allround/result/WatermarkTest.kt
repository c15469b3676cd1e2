/*
 * Checks the editor's watermark action. Text typed into the input dialog is drawn on every page
 * off the main thread, each page is written to a new file, and 完成 returns the marked paths with
 * result 999. A second test adds a page whose file does not exist and expects a toast naming page
 * 2 and the loading dialog closed. Native graphics mode lets the drawn text change real pixels.
 * Progress is read from editor.watermarkPhotos, whose paths start as the originals and are
 * replaced as pages finish.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun typedWatermarkIsDrawnOnEveryPageAndReturned() {
        // Two 400×300 white JPEGs at quality 95, named w1 and w2.
        val pages = (1..2).map { i ->
            File(RuntimeEnvironment.getApplication().filesDir, "w$i.jpg").apply {
                outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }.absolutePath
        }
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java,
            Intent().putExtra("photos", Photo(pages.toMutableList(), "添加水印", "添加水印1", "", 0, 5L)).putExtra("contentType", 4)
        ).setup().get()

        // Opens the text input dialog; its confirm button starts the marking.
        editor.findViewById<TextView>(R.id.tv_wate_matermark).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("仅供测试")
        input.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Pages are compressed and marked off the main thread, one file per page.
        repeat(300) {
            // SystemClock.sleep moves the clock the app code reads, and Thread.sleep gives the
            // background work real time to run.
            SystemClock.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
            // Marking is done once no path in watermarkPhotos is still one of the originals.
            if (editor.watermarkPhotos!!.paths!!.none { it in pages }) return@repeat
            Thread.sleep(10)
        }
        val marked = editor.watermarkPhotos!!.paths!!
        // Each page must now be a different file. Every second pixel in both directions is
        // sampled, and the one with the lowest red value is kept; on an unmarked white page it
        // would still be white.
        marked.forEachIndexed { i, path ->
            assertNotEquals(pages[i], path)
            val bitmap = BitmapFactory.decodeFile(path)
            // White pages now carry dark text pixels.
            assertNotEquals(Color.WHITE, (0 until bitmap.width step 2).flatMap { x -> (0 until bitmap.height step 2).map { y -> bitmap.getPixel(x, y) } }.minByOrNull { Color.red(it) })
        }

        // 完成 returns the marked pages to the capture screen.
        editor.findViewById<LinearLayout>(R.id.ly_complte).performClick()
        // 999 is the result code the capture screen receives from the editor's finish.
        assertEquals(999, shadowOf(editor).resultCode)
        // The returned Photo carries exactly the marked paths, in page order.
        assertEquals(marked, shadowOf(editor).resultIntent.getParcelableExtra<Photo>("photos")!!.paths)
    }

    @Test
    fun aPageThatCannotBeReadIsReportedAndTheLoadingCloses() {
        val page = File(RuntimeEnvironment.getApplication().filesDir, "w1.jpg").apply {
            outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }.absolutePath
        // the second page was removed from storage meanwhile
        val gone = File(RuntimeEnvironment.getApplication().filesDir, "gone.jpg").absolutePath
        // The second path was never written, so that page cannot be decoded.
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java,
            Intent().putExtra("photos", Photo(mutableListOf(page, gone), "添加水印", "添加水印1", "", 0, 5L)).putExtra("contentType", 4)
        ).setup().get()

        editor.findViewById<TextView>(R.id.tv_wate_matermark).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("仅供测试")
        input.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Waits for both the toast for page 2 (counted from 1) and page 1 being replaced, so the
        // readable page is still marked even though the other one fails.
        idleUntil { ShadowToast.getTextOfLatestToast() == "第2张图片处理失败" && editor.watermarkPhotos!!.paths!![0] != page }
        assertEquals("第2张图片处理失败", ShadowToast.getTextOfLatestToast())
        // After the failure the loading dialog fragment must no longer be added.
        assertEquals(false, editor.progressDialog!!.isAdded)
    }
}
