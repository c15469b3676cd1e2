/*
 * Covers the album picker for a two-sided card. A MatrixCursor takes the place of the media store,
 * listing three real files and one path that does not exist. The grid must show only the three, a
 * third choice must be refused with a toast, and next step must return result 701 with copies of
 * the two chosen pictures. The grid is measured and laid out by hand so its view holders exist to
 * be clicked.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import com.zj.magnifier.moremultiple.setupMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class PhotoSelectTest {
    @After
    fun tearDown() = closeApp()

    /** The picker's package is instrumented, so its clock stands still as a fast copy loop sees it. */
    @Test
    @Config(instrumentedPackages = ["com.dormevo.scan.allround.result"])
    fun twoSidedCardTakesTwoPhotosAndReturnsCopies() {
        val app = RuntimeEnvironment.getApplication()
        grantStorage()
        // The album: three pictures on disk and one entry whose file is gone.
        val album = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
        for (i in 1..3) {
            val file = File(app.filesDir, "album$i.jpg")
            file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
            album.addRow(arrayOf(file.absolutePath))
        }
        // This row's file is never written, so the picker must leave it out; the item count of 3
        // checks that.
        album.addRow(arrayOf(File(app.filesDir, "gone.jpg").absolutePath))
        setupMediaStore { album }

        val picker = Robolectric.buildActivity(
            PhotoSelectActivity::class.java,
            Intent().putExtra("contentType", 1).putExtra("cardType", "身份证")
        ).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_photo_album)
        // An exact 1080×1920 measure and layout pass binds the rows, so
        // findViewHolderForAdapterPosition has holders to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        assertEquals(3, grid.adapter!!.itemCount)

        // Clicks all three choose buttons. With cardType 身份证 at most two may be chosen, so the
        // third click only raises the toast.
        for (i in 0..2) grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ImageView>(R.id.iv_photo_choose).performClick()
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择图片2张", picker.findViewById<TextView>(R.id.tv_selector_number).text.toString())

        picker.findViewById<TextView>(R.id.tv_next_step).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(picker.isFinishing)
        assertEquals(701, shadowOf(picker).resultCode)
        val photo = shadowOf(picker).resultIntent.getParcelableExtra<Photo>("photos")!!
        // Turning the paths into a set and getting size 2 shows the two returned paths differ.
        assertEquals(2, photo.paths!!.toSet().size)
        assertEquals("证件扫描", photo.type)
        assertEquals("身份证", photo.cardType)
        // Every returned file exists and none is the album's first original, so the picker hands
        // back copies rather than album paths.
        photo.paths!!.forEach { assertTrue(File(it).exists()); assertNotEquals(File(app.filesDir, "album1.jpg").absolutePath, it) }
    }
}
