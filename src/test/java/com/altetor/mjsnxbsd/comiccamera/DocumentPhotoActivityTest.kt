/*
 * Exercises the document page screen end to end under Robolectric: each test builds a Photo of
 * freshly written PNG pages, launches DocumentPhotoActivity with it and taps one of its actions.
 * The tests then check what that action produced: media store inserts, a PDF on disk, share
 * intents, a renamed title, a folder choice, or the record the editor later loads. Work that
 * finishes off the main thread is caught by polling, which drains the main looper and sleeps
 * between checks. Each test leaves cleanup to closeApp after it runs.
 */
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
import com.zj.magnifier.moremultiple.MediaStoreProvider
import com.zj.magnifier.moremultiple.setupMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.net.Uri
import android.os.Environment
import android.widget.EditText
import app.file.dao.FileItem
import com.cyvanex.camera.CameraViewModel
import com.google.gson.Gson
import com.lowagie.text.pdf.PdfReader
import com.zj.magnifier.moremultiple.grantStorage
import org.koin.core.context.GlobalContext
import java.io.File

@RunWith(AppTestRunner::class)
class DocumentPhotoActivityTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Polls up to 600 times with a 30 ms sleep, so roughly 18 s plus idling time, for the next
     * activity this one started. It drains the main looper before each look, so starts posted late
     * still turn up, and it fails with "nothing started" if none appears.
     */
    private fun nextStarted(activity: Activity): Intent {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric's nextStartedActivity removes the intent it returns, so each call
            // consumes one start and a second call looks for a later one.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(30)
        }
        error("nothing started")
    }

    /**
     * Writes `pages` PNG files to the cache dir and opens the screen on them with contentType 0.
     * Page i is 4*i by 4 pixels, so with 2 pages the files are 4x4 and 8x4 and no two pages hold
     * the same image.
     */
    private fun openDocument(pages: Int): DocumentPhotoActivity {
        val app = RuntimeEnvironment.getApplication()
        val paths = (1..pages).map { i ->
            File(app.cacheDir, "page$i.png").apply { outputStream().use { Bitmap.createBitmap(4 * i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.absolutePath
        }
        // The "文件扫描1" title set here is the name the later assertions expect the stored record and
        // the editor to show.
        val photo = Photo(paths.toMutableList(), "文件扫描", "文件扫描1", "", 0, 1L)
        val intent = Intent(app, DocumentPhotoActivity::class.java).putExtra("photos", photo).putExtra("contentType", 0)
        // setup() drives the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(DocumentPhotoActivity::class.java, intent).setup().get()
    }

    @Test
    fun saveToAlbumWritesEveryPage() {
        grantStorage()
        setupMediaStore()
        val document = openDocument(2)
        document.findViewById<View>(R.id.tv_save_album).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Taking toSet() makes a repeated insert of the same path count once; exactly two distinct
        // entries means one per page.
        assertEquals(2, MediaStoreProvider.inserted.toSet().size)
        MediaStoreProvider.inserted.forEach { assertTrue(File(it).length() > 0) }
        // Only the first insert's location is checked: a folder named after the app inside the
        // public Pictures directory.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), document.getString(R.string.app_name)).path, File(MediaStoreProvider.inserted[0]).parent)
    }

    @Test
    fun exportPdfWritesOnePagePerImageAndOpensIt() {
        grantStorage()
        val document = openDocument(2)
        document.findViewById<View>(R.id.tv_share_pdf).performClick()
        // The started intent wraps the real one; its EXTRA_INTENT is the view intent for the PDF.
        val view = nextStarted(document).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", view.type)
        // The PDF is handed out as a content URI under the app's FileProvider authority, not as a
        // raw file path.
        assertEquals("com.zj.magnifier.moremultiple.fileprovider", view.data!!.authority)
        // single() fails if the app-named folder under external storage holds no PDF or more than
        // one.
        val pdf = File(Environment.getExternalStorageDirectory(), document.getString(R.string.app_name)).listFiles()!!.single { it.name.endsWith(".pdf") }
        // OpenPDF's PdfReader counts the pages; two images must give two pages.
        assertEquals(2, PdfReader(pdf.readBytes()).numberOfPages)
    }

    @Test
    fun shareHandsThePagesToTheChooser() {
        grantStorage()
        val document = openDocument(2)
        document.findViewById<View>(R.id.tv_share_photo).performClick()
        val chooser = nextStarted(document)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // One stream URI per page is expected, each resolved through the FileProvider.
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(2, uris.size)
        assertTrue(uris.all { it.authority == "com.zj.magnifier.moremultiple.fileprovider" })
    }

    @Test
    fun renameChangesTheTitleTheRecordIsSavedUnder() {
        val document = openDocument(1)
        document.findViewById<View>(R.id.tv_title).performClick()
        // getLatestDialog returns the most recently shown dialog, here the rename input opened by
        // tapping the title.
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("合同")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("合同", document.findViewById<TextView>(R.id.tv_title).text.toString())
        document.findViewById<View>(R.id.tv_complate).performClick()
        // The renamed title must reach the record passed to the next screen, not just the label on
        // screen.
        assertEquals("合同", nextStarted(document).getParcelableExtra<Photo>("photos")!!.title)
    }

    @Test
    fun savedIntoTheChosenFolder() {
        // Fetches CameraViewModel from the Koin container so the test can seed and query records
        // through it.
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        viewModel.insertFile(FileItem().apply { title = "工作"; isFolder = true; time = 1L }, "seed")
        // Idles the looper and sleeps between checks to give the seeding insert time to land
        // before the screen opens.
        repeat(600) { shadowOf(Looper.getMainLooper()).idle(); if (viewModel.keyEvent.value != null) return@repeat; Thread.sleep(30) }
        val document = openDocument(1)
        document.findViewById<View>(R.id.tv_save_index).performClick()
        // The folder picker is a fragment found by its "fileButtomDialog" tag.
        val dialog = document.supportFragmentManager.findFragmentByTag("fileButtomDialog") as com.eldenex.dialog.SaveFolderDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        repeat(600) { shadowOf(Looper.getMainLooper()).idle(); if (list.adapter?.itemCount == 1) return@repeat; Thread.sleep(30) }
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.tv_save).performClick()
        assertEquals("工作", document.findViewById<TextView>(R.id.tv_save_index).text.toString())

        document.findViewById<View>(R.id.tv_complate).performClick()
        nextStarted(document)
        viewModel.queryFileList()
        var folder: FileItem? = null
        // childJson holds the folder's saved documents as a JSON array of FileItem.
        repeat(600) { shadowOf(Looper.getMainLooper()).idle(); folder = viewModel.fileList.value?.singleOrNull { it.title == "工作" }; if (folder?.childJson != null) return@repeat; Thread.sleep(30) }
        val child = Gson().fromJson(folder!!.childJson, Array<FileItem>::class.java).single()
        assertEquals("文件扫描1", child.title)
        // child.images is a JSON array of page paths; one page was opened, so one path is
        // expected.
        assertEquals(1, Gson().fromJson(child.images, Array<String>::class.java).size)
    }

    @Test
    fun aSecondChoiceOfASubfolderLabelsThatSubfolder() {
        val document = openDocument(1)
        // Builds two folders, "甲" and "乙", each holding one subfolder named after it plus "1".
        val groups = listOf("甲", "乙").map { name ->
            FileItem().apply { title = name; isFolder = true; childJson = Gson().toJson(listOf(FileItem().apply { title = name + "1"; isChild = true })) }
        }.toMutableList()
        for (group in 0..1) {
            document.findViewById<View>(R.id.tv_save_index).performClick()
            val dialog = document.supportFragmentManager.findFragmentByTag("fileButtomDialog") as com.eldenex.dialog.SaveFolderDialog
            // Calls the dialog's save listener directly, so no list has to be laid out; the loop
            // picks folder 0 and then folder 1.
            dialog.saveListener!!.onSave(groups[group].id!!, groups, 2, group, 0, mutableListOf(), mutableListOf())
            // dismissNow removes the fragment at once, so the next findFragmentByTag finds the new
            // dialog rather than this one.
            dialog.dismissNow()
        }
        // Only the last choice counts: the label shows the second folder's subfolder, "乙1".
        assertEquals("乙1", document.findViewById<TextView>(R.id.tv_save_index).text.toString())
    }

    @Test
    fun completeStoresTheRecordAndTheEditorLoadsIt() {
        val page = File(RuntimeEnvironment.getApplication().cacheDir, "page.png")
        page.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val photo = Photo(mutableListOf(page.absolutePath), "文件扫描", "文件扫描1", "", 0, 1L)
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentPhotoActivity::class.java)
            .putExtra("photos", photo).putExtra("contentType", 0)
        val document = Robolectric.buildActivity(DocumentPhotoActivity::class.java, intent).setup().get()
        // With one page, the page counter reads "1".
        assertEquals("1", document.findViewById<TextView>(R.id.tv_photo_number).text.toString())

        document.findViewById<View>(R.id.tv_complate).performClick()
        val toEditor = nextStarted(document)
        assertEquals(PhotoEditActivity::class.java.name, toEditor.component!!.className)
        // getIntExtra defaults to 0, so a positive value means an id for the stored record was
        // actually passed.
        assertTrue(toEditor.getIntExtra("id", 0) > 0)

        // The editor is opened with exactly the intent the page screen produced.
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, toEditor).setup().get()
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (editor.pendingApkItem.images != null) return@repeat
            Thread.sleep(30)
        }
        assertNotNull(editor.pendingApkItem.images)
        assertEquals("文件扫描1", editor.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(1, editor.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
        // The editor's add button is expected to be visible for this record.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.tv_add).visibility)
    }
}
