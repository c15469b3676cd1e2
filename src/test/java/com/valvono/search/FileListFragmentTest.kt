/*
 * Robolectric tests of the file-record screens: the list reached from the Mine menu, the search
 * screen and the record adapter. Every test starts with all database tables cleared. Seed records
 * are inserted straight through the photo DAO, and outcomes are checked both on the adapters' data
 * and by reading the DAO again. openRecordsFromMine logs in, grants all-files access and follows
 * the real menu tap to FileListActivity. listed and check wait for rows and tap a row's check box.
 * The selection actions then share, rename, delete or sort, and pausing and resuming a controller
 * makes a screen reload.
 */
package com.valvono.search

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.MmkvUtils
import app.file.dao.FileItem
import com.lantetor.nausjiz.AppDatabase
import com.eldenex.dialog.SortOptionsDialog
import com.lantetor.nausjiz.Photo
import com.ui.adapter.ScanRecordAdapter
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class FileListFragmentTest {
    /**
     * Runs on the IO dispatcher before each test, so records from earlier tests never appear in a
     * list.
     */
    @Before
    fun emptyRecords() = runBlocking(Dispatchers.IO) { AppDatabase.getInstance().clearAllTables() }

    @After
    fun tearDown() = closeApp()


    /**
     * Builds a type-2 record whose create and update times are equal and whose images JSON names
     * one page, e.g. record("合同", 1000L) gives ["/sdcard/合同.jpg"].
     */
    private fun record(name: String, created: Long) = FileItem().apply {
        this.name = name
        type = 2
        createTime = created
        updateTime = created
        images = "[\"/sdcard/$name.jpg\"]"
    }

    /**
     * Reaches the record list the way a user does and returns the controller rather than the
     * activity, so tests can pause and resume it.
     */
    private fun openRecordsFromMine(): ActivityController<FileListActivity> {
        MmkvUtils.put("is_login", true)
        // All-files access granted on the device (the list's actions sit behind the storage check).
        ShadowEnvironment.addExternalDir("sdcard")
        // The permission grant and the added external dir make the storage check pass, so the
        // list's actions are not stopped by it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        val menu = mine.findViewById<RecyclerView>(R.id.rv_service)
        shadowOf(Looper.getMainLooper()).idle()
        // An unknown name gives -1, which makes the view-holder lookup below fail.
        val index = (menu.adapter as MineActivity.MineAdapter).data.indexOfFirst { it.name == "文件记录" }
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Reading nextStartedActivity takes the intent off the queue, so it is used once, both for
        // the class check and to build the list.
        val started = shadowOf(mine).nextStartedActivity
        assertEquals(FileListActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(FileListActivity::class.java, started).setup()
    }

    @Test
    fun mineOpensTheStoredRecordsNewestFirst() {
        val dao = AppDatabase.getInstance().getPhotoDao()
        runBlocking {
            dao.insert(record("旧文件", 1000L))
            dao.insert(record("新文件", 2000L))
        }
        val host = openRecordsFromMine().get()
        val list = host.findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter
        // Records load after setup, so the order is checked only once both have arrived: the one
        // created at 2000 comes before the one at 1000.
        idleUntil { list.data.size == 2 }
        assertEquals(listOf("新文件", "旧文件"), list.data.map { it.name })

        // A preview-type record (3) opens in the photo preview with its pages.
        list.data[0].type = 3
        host.findViewById<RecyclerView>(R.id.rv_document).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val preview = shadowOf(host).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, preview.component!!.className)
        // The preview receives the record's images JSON decoded into the Photo's paths.
        assertEquals(listOf("/sdcard/新文件.jpg"), preview.getParcelableExtra<Photo>("photos")!!.paths)
    }

    @Test
    fun aRecordWithoutImagesShowsNothingOfARecycledRow() {
        // A single holder is bound twice, first to a record with a page and then to one whose
        // images are null, as when a row is recycled. After the second bind both record views must
        // be GONE.
        val adapter = ScanRecordAdapter(RuntimeEnvironment.getApplication())
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.setNewData(mutableListOf(record("旧文件", 1000L), record("空记录", 2000L).apply { images = null }))
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(android.view.View.GONE, holder.getView<android.view.View>(R.id.record_item).visibility)
        assertEquals(android.view.View.GONE, holder.getView<android.view.View>(R.id.record_group).visibility)
    }

    @Test
    fun newFolderRefusesReservedCharactersAndStoresAValidName() {
        val host = openRecordsFromMine().get()
        idleUntil { false }
        // Each call opens a fresh name dialog from the add-folder button, types the name and
        // confirms it.
        fun createFolder(name: String) {
            host.findViewById<ImageView>(R.id.iv_add_fold).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.tv_content).setText(name)
            dialog.findViewById<android.view.View>(R.id.tv_confirm).performClick()
            idleUntil { false }
        }
        createFolder("a/b")
        // A name containing a slash is refused with a toast that lists the reserved characters.
        assertEquals("文件夹名称不支持包含\\/:*?<>|", ShadowToast.getTextOfLatestToast())

        createFolder("票据")
        val stored = runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }
        // Only the valid name is stored, and it is stored as a folder; the refused a/b never
        // reaches the database.
        assertTrue(stored.toString(), stored.any { it.isFolder && it.name == "票据" })
        assertTrue(stored.none { it.name == "a/b" })
    }

    @Test
    fun searchFindsARecordDeletesItAndTheListReloads() {
        runBlocking {
            AppDatabase.getInstance().getPhotoDao().insert(record("发票2024", 1000L))
            AppDatabase.getInstance().getPhotoDao().insert(record("合同", 2000L))
        }
        val controller = openRecordsFromMine()
        val host = controller.get()
        idleUntil { (host.findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter).data.size == 2 }

        host.findViewById<ImageView>(R.id.iv_search).performClick()
        val keyword = host.findViewById<EditText>(R.id.et_search_content)
        // The keyword is typed with spaces around it, and the intent must carry it trimmed to 发票.
        keyword.setText(" 发票 ")
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The list starts search for a result, so the intent comes from the for-result queue
        // rather than nextStartedActivity.
        val searchIntent = shadowOf(host).nextStartedActivityForResult
        assertEquals("发票", searchIntent.intent.getStringExtra("keyword"))

        val search = Robolectric.buildActivity(FileSearchActivity::class.java, searchIntent.intent).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rv_document)
        idleUntil { (results.adapter as ScanRecordAdapter).data.size == 1 }
        assertEquals("发票2024", (results.adapter as ScanRecordAdapter).data[0].name)
        // Checking the row, pressing delete and confirming the dialog removes the record. The wait
        // is on the database count going from two to one.
        results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.item_check).performClick()
        search.findViewById<TextView>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        idleUntil { runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.size == 1 }

        // Back on the list, the stored "isrefresh" makes it reload.
        search.finish()
        controller.pause().resume()
        val reloaded = host.findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter
        // After the resume only 合同 is left, because the deleted 发票2024 is gone from storage.
        idleUntil { reloaded.data.size == 1 }
        assertEquals(listOf("合同"), reloaded.data.map { it.name })
    }

    /**
     * Waits until the list shows exactly count records and returns its adapter, so later taps find
     * bound rows.
     */
    private fun listed(host: FileListActivity, count: Int): ScanRecordAdapter {
        val list = host.findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter
        idleUntil { list.data.size == count }
        return list
    }

    /**
     * Idles first so the row's holder exists, then taps that row's check box.
     */
    private fun check(host: FileListActivity, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        host.findViewById<RecyclerView>(R.id.rv_document).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<ImageView>(R.id.item_check).performClick()
    }

    @Test
    fun sortingAToZOrdersRecordsByTheirSpelling() {
        // Inserted with 发票 newest, so the default newest-first order is 发票, 保单, 合同.
        runBlocking { listOf("发票" to 3000L, "保单" to 2000L, "合同" to 1000L).forEach { (n, t) -> AppDatabase.getInstance().getPhotoDao().insert(record(n, t)) } }
        val host = openRecordsFromMine().get()
        val list = listed(host, 3)
        host.findViewById<ImageView>(R.id.iv_sort).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sort dialog is a child of FileListFragment, so it is found by the tag sortDialog in
        // that fragment's child manager.
        val fragment = host.supportFragmentManager.fragments.first { it is FileListFragment } as FileListFragment
        (fragment.childFragmentManager.findFragmentByTag("sortDialog") as SortOptionsDialog)
            .requireView().findViewById<RadioButton>(R.id.rb_sort_a).performClick()
        // A to Z by spelling gives 保单 (bao), then 发票 (fa), then 合同 (he), an order that differs
        // from newest-first.
        assertEquals(listOf("保单", "发票", "合同"), list.data.map { it.name })
    }

    @Test
    fun selectAllThenDeleteRemovesTheRecordsAfterConfirming() {
        runBlocking { listOf("发票" to 3000L, "合同" to 1000L).forEach { (n, t) -> AppDatabase.getInstance().getPhotoDao().insert(record(n, t)) } }
        val host = openRecordsFromMine().get()
        val list = listed(host, 2)
        // One row is checked before select all is tapped, and afterwards every record must be
        // marked selected.
        check(host, 0)
        host.findViewById<TextView>(R.id.tv_all_selector).performClick()
        assertTrue(list.data.all { it.isSelected })
        host.findViewById<TextView>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        // Deletion ends only after the confirm dialog, and the wait is on the database being
        // empty.
        idleUntil { runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.isEmpty() }
        assertTrue(runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.isEmpty())
    }

    @Test
    fun aCheckedRecordIsSharedAndRenamed() {
        // A real two-byte file under filesDir gives sharing something to attach, and the record's
        // images point at it.
        val page = File(RuntimeEnvironment.getApplication().filesDir, "page.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        runBlocking { AppDatabase.getInstance().getPhotoDao().insert(record("合同", 1000L).apply { images = "[\"${page.path}\"]" }) }
        val host = openRecordsFromMine().get()
        listed(host, 1)
        check(host, 0)
        host.findViewById<TextView>(R.id.tv_share).performClick()
        // Sharing starts a chooser that wraps an ACTION_SEND whose stream URI ends with the page's
        // file name.
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("/page.jpg"))

        // The row is checked again before rename, and then a new name is typed and confirmed.
        check(host, 0)
        host.findViewById<TextView>(R.id.tv_rename).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText("租房合同")
        dialog.findViewById<android.view.View>(R.id.tv_confirm).performClick()
        // single also proves the rename updated the one record in place instead of adding another.
        idleUntil { runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.single().name == "租房合同" }
        assertEquals("租房合同", runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.single().name)
    }

    @Test
    fun aSearchResultIsSharedRenamedAndOpenedInTheEditor() {
        // Search is built directly here, so the storage permission is granted here instead of
        // through openRecordsFromMine.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val page = File(RuntimeEnvironment.getApplication().filesDir, "page.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        runBlocking { AppDatabase.getInstance().getPhotoDao().insert(record("合同", 1000L).apply { images = "[\"${page.path}\"]" }) }
        val search = Robolectric.buildActivity(FileSearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FileSearchActivity::class.java).putExtra("keyword", "合同")).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rv_document)
        idleUntil { (results.adapter as ScanRecordAdapter).data.size == 1 }
        // Idles before each tap so the first result's holder is bound, then taps its check box.
        fun checkRow() {
            shadowOf(Looper.getMainLooper()).idle()
            results.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.item_check).performClick()
        }
        checkRow()
        search.findViewById<TextView>(R.id.tv_share).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(search).nextStartedActivity.action)

        checkRow()
        search.findViewById<TextView>(R.id.tv_rename).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText("租房合同")
        dialog.findViewById<android.view.View>(R.id.tv_confirm).performClick()
        idleUntil { runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.single().name == "租房合同" }
        assertEquals("租房合同", runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }.single().name)

        // A record of type 2 opens in the page editor.
        shadowOf(Looper.getMainLooper()).idle()
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(com.altetor.mjsnxbsd.comiccamera.PhotoEditActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTypedSearchIsKeptWhenTheSearchScreenResumes() {
        runBlocking { listOf("合同" to 1000L, "发票" to 2000L).forEach { (n, t) -> AppDatabase.getInstance().getPhotoDao().insert(record(n, t)) } }
        val controller = Robolectric.buildActivity(FileSearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FileSearchActivity::class.java).putExtra("keyword", "合同")).setup()
        val results = controller.get().findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter
        // The keyword extra is searched on start, and it matches only 合同.
        idleUntil { results.data.singleOrNull()?.name == "合同" }
        val box = controller.get().findViewById<EditText>(R.id.et_search_content)
        // Typing a new keyword and submitting it with the search action replaces the results with
        // 发票.
        box.setText("发票")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { results.data.singleOrNull()?.name == "发票" }

        // Back from a preview: the list is searched again, for the typed words.
        val before = results.data
        controller.pause().resume()
        // The wait is for a new data list by identity, because the same names alone would not show
        // that the list was searched again. The result must follow the typed 发票, not the intent's
        // 合同.
        idleUntil { results.data !== before }
        assertEquals(listOf("发票"), results.data.map { it.name })
    }
}
