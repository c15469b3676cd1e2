/*
 * Tests the page editor against records stored through CameraViewModel. openRecord seeds a record,
 * opens PhotoEditActivity on it and waits until its images are loaded. The tests then delete,
 * save, re-edit or add pages. storedImages waits for the view model to report the matching key
 * event, then reads the stored image list back. All waiting goes through await, which polls with
 * looper idling and sleeps.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.file.dao.FileItem
import com.cyvanex.camera.CameraViewModel
import com.dormevo.scan.allround.result.CardCaptureActivity
import com.dormevo.scan.allround.result.ImageEditActivity
import com.google.gson.Gson
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.MediaStoreProvider
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import com.zj.magnifier.moremultiple.setupMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(AppTestRunner::class)
class PhotoEditActivityTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Returns the first non-null value of `what`, checking up to 600 times with looper idling and
     * a 30 ms sleep, and fails with "timed out" otherwise.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(30)
        }
        error("timed out")
    }

    /**
     * Every page is the same 4x4 image; only the path tells pages apart, so checks on stored lists
     * compare paths.
     */
    private fun page(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.absolutePath

    /** A stored record of [paths], opened in the page screen as DocumentPhotoActivity opens it. */
    private fun openRecord(paths: List<String>): Pair<PhotoEditActivity, Int> {
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        // Images are stored as a JSON array of paths, the same form storedImages parses back.
        val item = FileItem().apply { title = "文件扫描1"; time = 1L; contentType = 0; cardType = ""; images = Gson().toJson(paths) }
        viewModel.insertFile(item, "seed")
        // The test uses the value updateTime reports after the insert as the record id it passes
        // to the editor and queries later.
        val id = await { viewModel.updateTime.value }.toInt()
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity::class.java).putExtra("id", id)
            .putExtra("photos", Photo(paths.toMutableList(), "文件扫描", "文件扫描1", "", 0, 1L))
        val editor = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        // Returning before the editor's pendingApkItem has images would race the clicks that
        // follow.
        await { editor.pendingApkItem.images }
        return editor to id
    }

    private fun storedImages(editor: PhotoEditActivity, id: Int, tag: String): List<String> {
        // takeIf turns any other key event into null, so await keeps polling until the event
        // equals `tag`.
        await { editor.mViewModel.keyEvent.value?.takeIf { it == tag } }
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        viewModel.queryFile(id)
        // currentFile's images are parsed from JSON into a list, so order and duplicates can be
        // checked.
        return Gson().fromJson(await { viewModel.currentFile.value }.images, Array<String>::class.java).toList()
    }

    /** Opens a record of [paths], deletes its first page in batch mode and gives what is stored after. */
    private fun deleteFirstPage(paths: List<String>): Pair<List<String>, PhotoEditActivity> {
        val (editor, id) = openRecord(paths)
        // tv_right switches the editor into batch selection mode, where the ry_photo_choose list
        // appears.
        editor.findViewById<View>(R.id.tv_right).performClick()
        val list = editor.findViewById<RecyclerView>(R.id.ry_photo_choose)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Only the first row's choose icon is tapped, so exactly one page is selected.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_photo_choose).performClick()
        editor.findViewById<View>(R.id.tv_delete).performClick()
        // The key event tag "delete_iamge" must match the view model's tag exactly as spelled.
        return storedImages(editor, id, "delete_iamge") to editor
    }

    @Test
    fun batchDeleteRemovesTheSelectedPages() {
        val paths = listOf(page("a.png"), page("b.png"))
        val (stored, editor) = deleteFirstPage(paths)
        // Deleting page 0 of [a, b] must store [b] and leave one item in the page list.
        assertEquals(listOf(paths[1]), stored)
        assertEquals(1, editor.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
        // a page added twice loses one copy; the other pages stay
        val twice = page("c.png")
        // For [c, c, b], deleting position 0 must give [c, b]: one copy of c is removed, not both.
        val (left, again) = deleteFirstPage(listOf(twice, twice, paths[1]))
        assertEquals(listOf(twice, paths[1]), left)
        assertEquals(2, again.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
    }

    /** The screen's own package is instrumented, so its clock stands still as a fast copy loop sees it. */
    @Test
    @Config(instrumentedPackages = ["com.altetor.mjsnxbsd.comiccamera"])
    fun saveImagesWritesEveryPageToTheAlbum() {
        grantStorage()
        setupMediaStore()
        val (editor, _) = openRecord(listOf(page("a.png"), page("b.png"), page("c.png")))
        editor.findViewById<View>(R.id.tv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The share tap shows saveDialog, a fragment whose album button does the save.
        editor.saveDialog!!.requireView().findViewById<View>(R.id.tv_save_album).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Three pages must give three distinct media store inserts.
        assertEquals(3, MediaStoreProvider.inserted.toSet().size)
    }

    @Test
    fun reEditedPagesReplaceTheStoredOnes() {
        val (editor, id) = openRecord(listOf(page("a.png")))
        editor.findViewById<View>(R.id.tv_edit).performClick()
        val toEditor = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ImageEditActivity::class.java.name, toEditor.intent.component!!.className)
        // Re-editing uses request code 1008; the result below comes back with code 1009.
        assertEquals(1008, toEditor.requestCode)
        val edited = page("edited.png")
        shadowOf(editor).receiveResult(toEditor.intent, 1009,
            Intent().putExtra("photos", Photo(mutableListOf(edited), "文件扫描", "文件扫描1", "", 0, 1L)))
        // The edited page replaces the old one in the stored record, giving [edited] rather than
        // [a, edited].
        assertEquals(listOf(edited), storedImages(editor, id, "complate_update_images"))
    }

    @Test
    fun addedPagesFromTheCaptureScreenAreAppended() {
        val first = page("a.png")
        val (editor, id) = openRecord(listOf(first))
        editor.findViewById<View>(R.id.tv_add).performClick()
        val toCapture = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CardCaptureActivity::class.java.name, toCapture.intent.component!!.className)
        // The capture screen is allowed up to 19 more pages.
        assertEquals(19, toCapture.intent.getIntExtra("isSelectorqNumber", 0))
        val added = page("b.png")
        shadowOf(editor).receiveResult(toCapture.intent, 601,
            Intent().putExtra("photos", Photo(mutableListOf(added), "文件扫描", "文件扫描1", "", 0, 1L)))
        // Added pages go after the existing ones: [a] plus b gives [a, b].
        assertEquals(listOf(first, added), storedImages(editor, id, "complate_update_images"))
    }
}
