/*
 * Robolectric tests of the save dialog on the document screen, checking what a new subfolder
 * leaves in its parent's stored childJson. Seed folders are inserted through the CameraViewModel
 * one at a time, and each insert is awaited on keyEvent. DocumentPhotoActivity is then built with
 * a one-page Photo, and its save index view is clicked so the SaveFolderDialog shows its folder
 * rows. tapFolder lays the list out so the chosen row is bound. newSubfolder fills the name
 * dialog, waits for the dialog's update event, then re-queries the stored list and decodes the
 * folder's children with Gson.
 */
package com.eldenex.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.file.dao.FileItem
import com.altetor.mjsnxbsd.comiccamera.DocumentPhotoActivity
import com.cyvanex.camera.CameraViewModel
import com.google.gson.Gson
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class SaveFolderDialogTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Polls up to 300 times, draining the main looper before each check and sleeping 10 ms after a
     * null, so it gives up after about three seconds of sleeps plus looper work. The first
     * non-null value leaves through a non-local return from the inline repeat.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    /**
     * Looked up from the running Koin context only on first use, after the test runner has started
     * the app.
     */
    private val viewModel by lazy { GlobalContext.get().get<CameraViewModel>() }

    /** Stores [folders], opens the document screen's save dialog and waits for its folder rows. */
    private fun openSaveDialog(vararg folders: FileItem): Pair<SaveFolderDialog, RecyclerView> {
        for (folder in folders) {
            viewModel.insertFile(folder, "seed")
            // Any non-null keyEvent ends the wait, so the next seed is inserted only once the view
            // model has emitted something after this insert.
            await { viewModel.keyEvent.value }
        }
        val screen = Robolectric.buildActivity(
            DocumentPhotoActivity::class.java,
            Intent().putExtra("photos", Photo(mutableListOf("/sdcard/a.jpg"), "文件扫描", "文件扫描1", "", 0, 1L)).putExtra("contentType", 0)
        ).setup().get()
        // Clicking the save index view is what adds the dialog under the tag fileButtomDialog; the
        // cast throws if no fragment with that tag exists.
        screen.findViewById<TextView>(R.id.tv_save_index).performClick()
        val dialog = screen.supportFragmentManager.findFragmentByTag("fileButtomDialog") as SaveFolderDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        // Returns only when the adapter holds exactly as many rows as folders were seeded, so a
        // missing or extra row makes the wait time out.
        await { list.adapter?.itemCount?.takeIf { it == folders.size } }
        return dialog to list
    }

    /** Taps the folder row [title] (a row fills the list's height). */
    private fun tapFolder(dialog: SaveFolderDialog, list: RecyclerView, title: String) {
        // indexOfFirst gives -1 for an unknown title, and the !! on the view-holder lookup then
        // fails.
        val position = dialog.parentItems.indexOfFirst { it.title == title }
        list.scrollToPosition(position)
        // The list is measured and laid out by hand at 1080 by 600, because
        // findViewHolderForAdapterPosition only returns holders of rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Opens the folder row [title], then 新建文件夹 [name] inside it; answers the folder's stored children. */
    private fun newSubfolder(dialog: SaveFolderDialog, list: RecyclerView, title: String, name: String): List<Pair<String, Boolean>> {
        tapFolder(dialog, list, title)
        dialog.requireView().findViewById<TextView>(R.id.tv_new_create).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText(name)
        input.findViewById<TextView>(R.id.tv_confirm).performClick()
        // The dialog's own view model emitting dialog_update is the sign that the new folder has
        // been written, so storage is read only after it.
        await { dialog.viewModel.keyEvent.value?.takeIf { it == "dialog_update" } }

        // The list is re-queried so the folder's children come from storage rather than the
        // dialog's memory; single fails if the title is missing or repeated.
        viewModel.queryFileList()
        val stored = await { viewModel.fileList.value }.single { it.title == title }
        // Each stored child becomes a (title, isFolder) pair, e.g. 工作 holding file 合同 gives [合同 to
        // false] before the new folder is added.
        return Gson().fromJson(stored.childJson, Array<FileItem>::class.java).map { it.title to it.isFolder }
    }

    @Test
    fun newSubfolderKeepsTheFolderFiles() {
        val file = FileItem().apply { title = "合同"; isFolder = false; images = "[\"/sdcard/a.jpg\"]" }
        val (dialog, list) = openSaveDialog(FileItem().apply { title = "工作"; isFolder = true; time = 1L; childJson = Gson().toJson(listOf(file)) })
        // The existing file must survive the new subfolder, and it keeps its place ahead of 草稿 in
        // the stored order.
        assertEquals(listOf("合同" to false, "草稿" to true), newSubfolder(dialog, list, "工作", "草稿"))
    }

    @Test
    fun aSubfolderOfAnEmptyFolderTakesNoChildrenOfTheFolderOpenedBefore() {
        val file = FileItem().apply { title = "合同"; isFolder = false; images = "[\"/sdcard/a.jpg\"]" }
        val (dialog, list) = openSaveDialog(
            FileItem().apply { title = "工作"; isFolder = true; time = 1L; childJson = Gson().toJson(listOf(file)) },
            FileItem().apply { title = "空"; isFolder = true; time = 2L; childJson = "" }
        )
        // Open 工作, go back, then create 草稿 in the empty 空.
        tapFolder(dialog, list, "工作")
        // Idling after the back tap lets the return to the folder list finish before 空 is tapped.
        dialog.requireView().findViewById<TextView>(R.id.tv_back_level).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 空 starts with an empty childJson, so its only expected child is 草稿 and nothing of 工作's
        // 合同.
        assertEquals(listOf("草稿" to true), newSubfolder(dialog, list, "空", "草稿"))
    }
}
