/*
 * Checks the text-recognition path of the page editor. Two white pages with drawn text are
 * finished, the result dialog shows each page's text in turn, and the dialog's own finish button
 * saves a record and closes the editor with 999. Native graphics mode is needed so drawText really
 * puts glyphs into the JPEGs. Recognition and storage finish off the main thread, so every wait
 * goes through await. The saved record is read back through the CameraViewModel taken from the
 * Koin GlobalContext.
 */
package com.dormevo.scan.allround.result

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvanex.camera.CameraViewModel
import com.eldenex.dialog.OcrResultDialog
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrFlowTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Draws the text in 48-pixel type on a 480×120 white bitmap with its baseline at y 75. It
     * saves the bitmap as a quality-90 JPEG, so each page carries one readable line.
     */
    private fun page(name: String, text: String): String {
        val bitmap = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(bitmap).drawText(text, 20f, 75f, Paint().apply { textSize = 48f; isAntiAlias = true })
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /**
     * Each round idles the main looper and returns the first non-null value of what. After 500
     * rounds with 10 ms sleeps, roughly five seconds, it fails with "timed out".
     */
    private fun <T> await(what: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    @Test
    fun pagesAreRecognisedShownAndSavedAsRecord() {
        grantStorage()
        // createTime 7L is carried through to the saved record and checked at the end.
        val photo = Photo(mutableListOf(page("p1.jpg", "今天天气很好"), page("p2.jpg", "Hello World")), "文字识别", "文字识别1", "", 0, 7L)
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java,
            Intent().putExtra("photos", photo).putExtra("contentType", 2)
        ).setup().get()

        // 完成: every page goes through the OCR SDK stand-in, then the result dialog opens with each page's text.
        editor.findViewById<LinearLayout>(R.id.ly_complte).performClick()
        val dialog = await {
            // The fragment can be added before its view exists, so only a dialog with a view
            // counts as open.
            editor.supportFragmentManager.fragments.filterIsInstance<OcrResultDialog>().firstOrNull { it.view != null }
        }
        val view = dialog.requireView()
        assertEquals("今天天气很好", view.findViewById<EditText>(R.id.et_content).text.toString())
        assertEquals("1/2", view.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        view.findViewById<android.widget.ImageView>(R.id.iv_next_photo).performClick()
        assertEquals("Hello World", view.findViewById<EditText>(R.id.et_content).text.toString())

        // The dialog's 完成 stores a record of the pages and returns 999.
        view.findViewById<LinearLayout>(R.id.ly_complte).performClick()
        // takeIf turns false into null, so await keeps polling until the activity is finishing.
        await { editor.isFinishing.takeIf { it } }
        assertEquals(999, shadowOf(editor).resultCode)
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        // queryFileList fills fileList asynchronously, so its value is awaited rather than read at
        // once.
        viewModel.queryFileList()
        val records = await { viewModel.fileList.value }
        assertEquals(1, records.size)
        assertEquals(2, records[0].contentType)
        // A record keeps its image paths in one string, so contains checks that the second page's
        // file name is part of it.
        assertTrue(records[0].images!!.contains("p2.jpg"))
        assertEquals(7L, records[0].createTime)
    }
}
