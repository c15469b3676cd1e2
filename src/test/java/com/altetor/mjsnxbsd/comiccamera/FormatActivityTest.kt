/*
 * Feeds a fake media store a real PNG and a .gif that holds only text, then opens the format
 * screen's album list. It checks that only the PNG is listed and that tapping it starts
 * FormatConvertActivity with the image's format, its file name and a Photo holding its path.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.database.MatrixCursor
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.setupMediaStore
import com.zj.magnifier.moremultiple.grantStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AppTestRunner::class)
class FormatActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun listsAlbumImagesAndSendsTheTappedOneToConversion() {
        grantStorage()
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.cacheDir, "shot.png").apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The .gif holds only the text "x", so it is not a real image.
        val images = listOf(png.path, File(app.cacheDir, "clip.gif").apply { writeText("x") }.path)
        // The cursor has only the "_data" column with one path per row; that is all the album
        // query gets back.
        setupMediaStore { MatrixCursor(arrayOf("_data")).apply { images.forEach { addRow(arrayOf(it)) } } }

        val activity = Robolectric.buildActivity(FormatActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Measure and layout are needed before any view holder exists to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Two rows go in but one item is expected: the .gif entry is left out.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FormatConvertActivity::class.java.name, next.component!!.className)
        // The format string comes from the file's extension: "shot.png" gives "png", and the name
        // extra is the bare file name.
        assertEquals("png", next.getStringExtra("format"))
        assertEquals("shot.png", next.getStringExtra("name"))
        assertEquals(listOf(png.path), next.getParcelableExtra<Photo>("photos")!!.paths)
    }
}
