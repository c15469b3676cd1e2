/*
 * Drives the page editor through a full edit cycle on three generated JPEGs: it moves to the
 * second page, rotates it, crops it, retakes it through the capture screen and deletes it. Each
 * step clicks views on the activity and then reads editor.getPhotos() to see which file now sits
 * at index 1. Each step starts from the file the step before left there, so they must run in this
 * order. page writes plain one-colour files, and size reads their dimensions.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(AppTestRunner::class)
class EditPagesTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Fills a 300×200 bitmap with one colour, writes it as a quality-90 JPEG in the app's files
     * directory and returns its absolute path. A different colour per page keeps the three files'
     * contents apart.
     */
    private fun page(name: String, color: Int): String {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * pixels, so the result is the (width, height) pair, for example 300 to 200 for a fresh page.
     */
    private fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(path, this) }.let { it.outWidth to it.outHeight }

    @Test
    fun pagesAreRotatedCroppedRetakenAndDeleted() {
        // The Photo gets a copy made by toMutableList, so pages keeps the original paths for the
        // comparisons below even if the editor changes its own list.
        val pages = mutableListOf(page("a.jpg", Color.RED), page("b.jpg", Color.GREEN), page("c.jpg", Color.BLUE))
        val editor = Robolectric.buildActivity(
            ImageEditActivity::class.java,
            Intent().putExtra("photos", Photo(pages.toMutableList(), "文件扫描", "文件扫描1", "", 0, 3L)).putExtra("contentType", 0)
        ).setup().get()
        val pager = editor.findViewById<ViewPager2>(R.id.imgs_viewpager)
        assertEquals("1/3", editor.findViewById<TextView>(R.id.tv_photo_number).text.toString())

        editor.findViewById<ImageView>(R.id.iv_next_photo).performClick()
        // Idling the main looper lets the pager's page change and the counter update run before
        // "2/3" is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/3", editor.findViewById<TextView>(R.id.tv_photo_number).text.toString())

        // Rotate the second page a quarter turn left; on ✓ the pages show again.
        editor.findViewById<TextView>(R.id.tv_to_left).performClick()
        editor.findViewById<TextView>(R.id.tv_to_left_one_action).performClick()
        // After a quarter turn, the 300×200 page becomes 200×300 and is written to a new path, so
        // index 1 no longer equals the original file.
        val rotated = editor.getPhotos()!!.paths!![1]
        assertNotEquals(pages[1], rotated)
        assertEquals(200 to 300, size(rotated))
        editor.findViewById<ImageView>(R.id.iv_left_complate).performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.fy_imags).visibility)

        // Crop it to the frame of the crop view (a new file: names come from the clock).
        SystemClock.sleep(10)
        editor.findViewById<TextView>(R.id.tv_corp_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        editor.findViewById<ImageView>(R.id.iv_corp_complate).performClick()
        val cropped = editor.getPhotos()!!.paths!![1]
        assertNotEquals(rotated, cropped)
        // The crop must leave fewer than the 60 000 pixels of the rotated 200×300 page.
        assertTrue(size(cropped).let { it.first * it.second < 200 * 300 })

        // Retake it: the capture screen opens in append mode and its shot replaces the page.
        editor.findViewById<TextView>(R.id.tv_agin_shoot).performClick()
        // The retake button first shows a confirmation dialog, and only its confirm button starts
        // the capture screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        val retake = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CardCaptureActivity::class.java.name, retake.intent.component!!.className)
        assertEquals(600, retake.requestCode)
        assertEquals(1, retake.intent.getIntExtra("isagin", 0))
        val shot = page("shot.jpg", Color.BLACK)
        // Answering with result 601 and a one-path Photo is how the capture screen hands back the
        // retake. Its path must land at index 1, in place of the cropped page.
        shadowOf(editor).receiveResult(retake.intent, 601, Intent().putExtra("photos", Photo(mutableListOf(shot))))
        assertEquals(shot, editor.getPhotos()!!.paths!![1])

        // Delete it.
        editor.findViewById<ImageView>(R.id.iv_delete).performClick()
        // Deleting the current page, index 1, leaves the first and third originals in order, and
        // the pager adapter drops to two items.
        assertEquals(listOf(pages[0], pages[2]), editor.getPhotos()!!.paths)
        assertEquals(2, pager.adapter!!.itemCount)
    }
}
