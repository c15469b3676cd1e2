/*
 * Converts an 8x6 red PNG to JPEG through the format convert screen and its format dialog. It
 * checks that the document screen is started with contentType 5 and a Photo pointing at the new
 * file. The file must end in .jpg, start with the JPEG marker bytes and keep the source width.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormatConvertActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun convertsToTheChosenFormatAndHandsTheFileToTheDocumentScreen() {
        val context = RuntimeEnvironment.getApplication()
        val source = File(context.cacheDir, "a.png")
        val bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        source.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = Photo(mutableListOf(source.absolutePath), "格式转换", "格式转换1", "", 0, 1L)
        val intent = Intent(context, FormatConvertActivity::class.java)
            .putExtra("photos", photo).putExtra("format", "png").putExtra("name", "a.png")
        val activity = Robolectric.buildActivity(FormatConvertActivity::class.java, intent).setup().get()

        // Tapping convert opens a format dialog; picking the jpg radio button and confirming
        // starts the conversion.
        activity.findViewById<View>(R.id.tv_convert).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rb_jpg).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DocumentPhotoActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("contentType", 0))
        val out = File(next.getParcelableExtra<Photo>("photos")!!.paths!![0])
        assertTrue(out.name.endsWith(".jpg"))
        val bytes = out.readBytes()
        // 0xFF 0xD8 is the JPEG start-of-image marker, so this proves the bytes were re-encoded,
        // not only that the file was renamed.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2))
        // The width stays at 8, so the conversion does not scale the image.
        assertEquals(8, BitmapFactory.decodeFile(out.absolutePath).width)
    }
}
