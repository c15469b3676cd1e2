/*
 * Drives a scanned page from the document screen into the editor's share sheet and checks that
 * renaming from the sheet's title reaches both the editor and the database. A real PNG is written
 * so that the page path points at a decodable image. The document screen's complete button starts
 * PhotoEditActivity, and the test builds the editor from the captured intent. Once the editor's
 * pending item has images, the share button opens saveDialog. Clicking its title opens the name
 * dialog whose confirm does the rename.
 */
package com.eldenex.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.altetor.mjsnxbsd.comiccamera.DocumentPhotoActivity
import com.altetor.mjsnxbsd.comiccamera.PhotoEditActivity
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The finished document's share sheet (SaveOptionDialog): its title renames the stored record. */
@RunWith(AppTestRunner::class)
class SaveOptionDialogTest {
    @After
    fun tearDown() = closeApp()


    @Test
    fun titleRenamesTheRecord() {
        val page = File(RuntimeEnvironment.getApplication().cacheDir, "page.png")
        // A 4 by 4 ARGB bitmap compressed to a real PNG file gives the Photo a page that loads.
        page.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = Photo(mutableListOf(page.absolutePath), "文件扫描", "文件扫描1", "", 0, 1L)
        val document = Robolectric.buildActivity(
            DocumentPhotoActivity::class.java, Intent().putExtra("photos", photo).putExtra("contentType", 0)
        ).setup().get()
        document.findViewById<View>(R.id.tv_complate).performClick()
        var toEditor: Intent? = null
        // The intent is kept inside the predicate because nextStartedActivity removes it from
        // Robolectric's queue when read, so a second read would return null.
        idleUntil { shadowOf(document).nextStartedActivity?.also { toEditor = it } != null }
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, toEditor).setup().get()
        // The share sheet is opened only after the pending item's images are non-null.
        idleUntil { editor.pendingApkItem.images != null }

        editor.findViewById<TextView>(R.id.tv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = editor.saveDialog!!
        // The sheet starts with the Photo's title, 文件扫描1.
        assertEquals("文件扫描1", sheet.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        sheet.requireView().findViewById<TextView>(R.id.tv_title).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("合同")
        input.findViewById<View>(R.id.tv_confirm).performClick()

        // The editor's title changes only after the rename is processed, so the test waits for it
        // before asserting.
        idleUntil { editor.findViewById<TextView>(R.id.tv_title).text.toString() == "合同" }
        assertEquals("合同", editor.findViewById<TextView>(R.id.tv_title).text.toString())
        // The DAO is read directly with runBlocking, and the failure message lists every stored
        // row.
        val stored = runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }
        assertTrue(stored.toString(), stored.any { it.title == "合同" })
    }
}
