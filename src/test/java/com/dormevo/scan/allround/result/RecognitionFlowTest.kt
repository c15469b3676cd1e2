/*
 * Follows pages through the editor's recognition button to ScanResultActivity for the car,
 * business-licence and landmark content types. It also covers a large page that must be shrunk
 * before sending, and a page that gets no answer. Each test builds the editor from a Photo and a
 * contentType, clicks the button, and polls with awaitStarted because the reply arrives off the
 * main thread. picture writes 640×240 white JPEGs with whatever the test draws on them. Outcomes
 * are read from the started intent's extras or from the views of the built result screen.
 */
package com.dormevo.scan.allround.result

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.widget.TextView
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class RecognitionFlowTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Clears the canvas to white before running the caller's draw block, then saves a quality-90
     * JPEG and returns its path.
     */
    private fun picture(name: String, draw: Canvas.() -> Unit): String {
        val bitmap = Bitmap.createBitmap(640, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); draw() }
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** Runs the main looper until [activity] has started an activity, and returns its intent. */
    private fun awaitStarted(activity: Activity): Intent {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and takes the first
        // recorded start.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivityForResult?.let { return it.intent }
            Thread.sleep(10)
        }
        error("nothing started")
    }

    @Test
    fun carPickedFromAlbumIsRecognisedAndShown() {
        // All-files access granted, as the storage gate asks on Android 11+.
        grantStorage()
        // contentType 9 is paired in this file with the 车型识别 page type.
        val capture = Robolectric.buildActivity(
            CardCaptureActivity::class.java,
            Intent().putExtra("contentType", 9)
        ).setup().get()

        // The album button opens the picker; its answer goes on to the page editor.
        capture.findViewById<TextView>(R.id.album_button).performClick()
        // The picker is started with request 700; the reply below uses 701, the code
        // PhotoSelectActivity returns in PhotoSelectTest.
        val pick = shadowOf(capture).nextStartedActivityForResult
        assertEquals(PhotoSelectActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(700, pick.requestCode)
        // The page is white except for a red rectangle from x 60 to 260 and y 80 to 180.
        val photo = Photo(mutableListOf(picture("car.jpg") { drawRect(60f, 80f, 260f, 180f, Paint().apply { color = Color.RED }) }), "车型识别", "车型识别", "", 0, 1L)
        shadowOf(capture).receiveResult(pick.intent, 701, Intent().putExtra("photos", photo))
        // Receiving the picked Photo makes the capture screen start the editor, and that same
        // intent is reused to build the editor below.
        val edit = shadowOf(capture).nextStartedActivityForResult
        assertEquals(ImageEditActivity::class.java.name, edit.intent.component!!.className)

        // 立即识别: the page goes to the Baidu stand-in and the answer opens the result screen.
        val editor = Robolectric.buildActivity(ImageEditActivity::class.java, edit.intent).setup().get()
        assertEquals("立即识别", editor.findViewById<TextView>(R.id.tv_immediate_verification).text.toString())
        editor.findViewById<TextView>(R.id.tv_immediate_verification).performClick()
        // typeResult 4 is what this car flow passes to the result screen, which then titles itself
        // 车型识别结果.
        val shown = awaitStarted(editor)
        assertEquals(ScanResultActivity::class.java.name, shown.component!!.className)
        assertEquals(4, shown.getIntExtra("typeResult", -1))

        val result = Robolectric.buildActivity(ScanResultActivity::class.java, shown).setup().get()
        assertEquals("车型识别结果", result.findViewById<TextView>(R.id.tv_title).text.toString())
        val text = result.findViewById<TextView>(R.id.tv_photo_result_message).text.toString()
        // Passing text as the failure message shows the actual result when the check fails.
        assertTrue(text, text.startsWith("车型名称："))
        assertTrue(text, text.contains("置信度："))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun businessLicenceLinesAreReadIntoTheResult() {
        // 立即核验 on a licence photo with two drawn lines: the result screen shows the fields read off it.
        val paint = Paint().apply { textSize = 40f; isAntiAlias = true }
        // Two lines in 40-pixel type at baselines 90 and 170. They appear in the image only
        // because this test runs in native graphics mode.
        val licence = picture("licence.jpg") { drawText("单位名称：星河科技有限公司", 20f, 90f, paint); drawText("法人：张伟", 20f, 170f, paint) }
        val photo = Photo(mutableListOf(licence), "营业执照核验", "营业执照核验", "", 0, 1L)
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java, Intent().putExtra("photos", photo).putExtra("contentType", 7)
        ).setup().get()
        editor.findViewById<TextView>(R.id.tv_immediate_verification).performClick()
        val result = Robolectric.buildActivity(ScanResultActivity::class.java, awaitStarted(editor)).setup().get()
        assertEquals("营业执照核验结果", result.findViewById<TextView>(R.id.tv_title).text.toString())
        // The expected text lists 法人 before 单位名称, each line ending in a newline, so the order
        // comes from the result and not from the lines' order on the page.
        assertEquals("法人：张伟\n单位名称：星河科技有限公司\n", result.findViewById<TextView>(R.id.tv_photo_result_message).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aLargePageGoesOutCompressed() {
        // A 2600×400 photo of noise, far above 100 KB: Luban halves it, and the car's box is 8/10 of the sent width.
        val random = java.util.Random(1)
        // Seeding Random with 1 gives the same noise on every run. Noise keeps the JPEG large, so
        // the size rule applies.
        val bitmap = Bitmap.createBitmap(2600, 400, Bitmap.Config.ARGB_8888)
        // or Color.BLACK sets the alpha byte, so every pixel is opaque.
        bitmap.setPixels(IntArray(2600 * 400) { random.nextInt() or Color.BLACK }, 0, 2600, 0, 0, 2600, 400)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "large.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val photo = Photo(mutableListOf(file.absolutePath), "车型识别", "车型识别", "", 0, 1L)
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java, Intent().putExtra("photos", photo).putExtra("contentType", 9)
        ).setup().get()
        editor.findViewById<TextView>(R.id.tv_immediate_verification).performClick()
        val car = awaitStarted(editor).getSerializableExtra("carResult") as app.api.model.recognition.response.CarIdentyResponse
        // Halving the 2600-pixel width gives 1300, and 8/10 of that in integer math is 1040, the
        // width the answer must report for the car's box.
        assertEquals(1300 * 8 / 10, car.dimensions.width)
    }

    @Test
    fun landmarkWithoutAnAnswerSaysSoAndStays() {
        // A page the server cannot read: it answers with an error and no result.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "blank.jpg").apply { writeText("not a picture") }
        val photo = Photo(mutableListOf(file.absolutePath), "地标识别", "地标识别", "", 0, 1L)
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java, Intent().putExtra("photos", photo).putExtra("contentType", 8)
        ).setup().get()
        editor.findViewById<TextView>(R.id.tv_immediate_verification).performClick()
        // return@run leaves the polling as soon as the toast appears; if it never does, the
        // assertion after the loop fails.
        run {
            repeat(500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (ShadowToast.getTextOfLatestToast() == "无识别结果") return@run
                Thread.sleep(10)
            }
        }
        assertEquals("无识别结果", ShadowToast.getTextOfLatestToast())
        // No activity was started, so the editor stays open.
        assertEquals(null, shadowOf(editor).nextStartedActivityForResult)
    }
}
