/*
 * Exercises the notebook tab end to end: a new note with a picked picture, editing a stored note,
 * adding a note after an edit, the image picker's media query, and batch deletion behind a dialog.
 * Each test hosts NotebookFragment in a bare FragmentActivity. Robolectric does not launch started
 * activities, so the test builds the editor itself from the intent the shadow recorded. Notes are
 * seeded straight into NotebookStore, and assertions read both the fragment's adapter and the
 * store, so the UI and the persisted data are checked together.
 */
package com.altetor.mjsnxbsd.notebook

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.grantStorage
import com.zj.magnifier.moremultiple.setupMediaStore
import android.database.MatrixCursor
import org.junit.After
import app.model.NotebookStore
import app.model.NotebookItem
import app.core.helper.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class NotebookFragmentTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun aNewNoteWithTitleContentAndPictureIsListed() {
        // Storage access granted on the device (saving and picking sit behind the storage check).
        ShadowEnvironment.addExternalDir("sdcard")
        // Grants the storage permissions before the fragment is created, so every check sees them
        // from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val notebook = NotebookFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, notebook).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        notebook.requireView().findViewById<ImageView>(R.id.iv_notebook_add).performClick()
        // nextStartedActivity pops the intent the add button started; building from it keeps any
        // extras the editor reads.
        val editor = Robolectric.buildActivity(AddNotebookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.et_add_notebook_title).setText("周末")
        editor.findViewById<EditText>(R.id.et_add_notebook_content).setText("去看海")
        editor.findViewById<ImageView>(R.id.iv_notebook_picture_add).performClick()
        val picker = shadowOf(editor).nextStartedActivityForResult
        // The picker is started for a result with request code 9000.
        assertEquals(9000, picker.requestCode)
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "sea.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Delivers the picker's answer with result code 9001 and an imageUri extra holding a plain
        // file path. The saved note later carries that same path as imagePath.
        shadowOf(editor).receiveResult(picker.intent, 9001, Intent().putExtra("imageUri", picture.path))
        editor.findViewById<TextView>(R.id.tv_add_notebook_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Saving closes the editor.
        assertTrue(editor.isFinishing)
        // The fragment's list already holds the new note here; the test does no manual refresh.
        val rows = (notebook.requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter as NotebookAdapter).data
        assertEquals(listOf("周末"), rows.map { it.title })
        assertEquals(picture.path, rows[0].imagePath)
    }

    /**
     * Stores one note per title with ids counting from 1, contents 内容0, 内容1 and so on, and image
     * paths /sdcard/0.jpg and so on, all stamped with the current time. It then attaches a fresh
     * fragment that loads them; for example, titles 一 and 二 get ids 1 and 2.
     */
    private fun notebookWith(vararg titles: String): Pair<FragmentActivity, NotebookFragment> {
        titles.forEachIndexed { i, t -> NotebookStore.addOrReplaceNotebook(NotebookItem(i + 1, NotebookStore.currentTime(), t, "内容$i", "/sdcard/$i.jpg")) }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val notebook = NotebookFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, notebook).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return host to notebook
    }

    @Test
    fun aStoredNoteOpensWithItsFieldsRefusesAnEmptyTitleAndSavesTheEdit() {
        grantStorage()
        val (host, notebook) = notebookWith("周末")
        val list = notebook.requireView().findViewById<RecyclerView>(R.id.recycler_notebook)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val editor = Robolectric.buildActivity(AddNotebookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val title = editor.findViewById<EditText>(R.id.et_add_notebook_title)
        assertEquals("周末", title.text.toString())
        assertEquals("内容0", editor.findViewById<EditText>(R.id.et_add_notebook_content).text.toString())

        // Clearing the title disables save. performClick still runs the click listener on a
        // disabled view, so the empty-title path is reached.
        title.setText("")
        val save = editor.findViewById<TextView>(R.id.tv_add_notebook_save)
        assertFalse(save.isEnabled)
        save.performClick()
        // An empty title shows this toast and keeps the editor open.
        assertEquals("请编辑照相标题", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)

        title.setText("周日")
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The edit replaces the stored note rather than adding one: both the adapter and the store
        // hold only 周日.
        assertEquals(listOf("周日"), (list.adapter as NotebookAdapter).data.map { it.title })
        assertEquals(listOf("周日"), NotebookStore.loadNotebooks().map { it.title })
    }

    @Test
    fun aNewNoteAfterEditingAnOlderOneKeepsEveryNote() {
        grantStorage()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // two notes as the app stores them (ids 1 and 2, the id counter at 2); the older one is edited, then a note added
        val (host, notebook) = notebookWith("一", "二")
        // Writes the id counter key by hand to match the two seeded ids.
        PrefsUtil.put("photo_studio_id", 2)
        notebook.requireView().findViewById<RecyclerView>(R.id.recycler_notebook).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Opens the older note and saves it unchanged.
        Robolectric.buildActivity(AddNotebookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .findViewById<TextView>(R.id.tv_add_notebook_save).performClick()
        notebook.requireView().findViewById<ImageView>(R.id.iv_notebook_add).performClick()
        val editor = Robolectric.buildActivity(AddNotebookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.et_add_notebook_title).setText("三")
        editor.findViewById<EditText>(R.id.et_add_notebook_content).setText("内容")
        editor.findViewById<ImageView>(R.id.iv_notebook_picture_add).performClick()
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, 9001, Intent().putExtra("imageUri", "/sdcard/3.jpg"))
        editor.findViewById<TextView>(R.id.tv_add_notebook_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Compared as a set, so row order is not checked; a note that was lost or overwritten
        // would drop a title.
        assertEquals(setOf("一", "二", "三"), NotebookStore.loadNotebooks().map { it.title }.toSet())
    }

    @Test
    fun thePickerListsAlbumImagesWhoseFolderHasADot() {
        // the app's cache folder sits under ".../com.zj.magnifier.moremultiple-dataDir/"
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "sea.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The stubbed media cursor has only the _data column.
        setupMediaStore { MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(picture.path)) } }
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        // imageItems is read right after setup, so the query has completed during creation, and
        // the dotted folder path is not filtered out.
        assertEquals(listOf(picture.path), picker.imageItems.map { it.url })
    }

    @Test
    fun checkedNotesAreDeletedOnlyAfterTheDialogConfirms() {
        val (_, notebook) = notebookWith("一", "二")
        val view = notebook.requireView()
        // Enters edit mode first, so the select-all control acts on the rows.
        view.findViewById<TextView>(R.id.iv_notebook_edit).performClick()
        view.findViewById<ImageView>(R.id.iv_all_selector).performClick()
        assertEquals("已选2个", view.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        view.findViewById<TextView>(R.id.tv_delete).performClick()
        // Still two notes: tv_delete only opens the confirmation dialog.
        assertEquals(2, NotebookStore.loadNotebooks().size)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.notebook_delete_sure).performClick()
        // Idle so the deletion's list update runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(NotebookStore.loadNotebooks().isEmpty())
        assertTrue((view.findViewById<RecyclerView>(R.id.recycler_notebook).adapter as NotebookAdapter).data.isEmpty())
    }
}
