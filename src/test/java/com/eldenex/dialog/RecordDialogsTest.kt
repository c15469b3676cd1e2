/*
 * Tests the records list's sort sheet and more-menu against the real database. Before each test it
 * is emptied and seeded with 旧文件 at time 1000 and 新文件 at 2000. openRecords grants storage, opens
 * FileListActivity and waits until its adapter holds both rows. Dialogs are then looked up in the
 * child fragment manager of the activity's first fragment. A deletion is checked both in the
 * adapter and in the table.
 */
package com.eldenex.dialog

import android.Manifest
import android.os.Looper
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.file.dao.FileItem
import com.lantetor.nausjiz.AppDatabase
import com.ui.adapter.ScanRecordAdapter
import com.valvono.search.FileListActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The records list's more-menu (FileOptionsDialog) and sort sheet (SortOptionsDialog). */
@RunWith(AppTestRunner::class)
class RecordDialogsTest {
    @Before
    fun twoRecords() = runBlocking(Dispatchers.IO) {
        // Clearing every table first means each test starts from exactly these two rows, whatever
        // earlier tests stored.
        AppDatabase.getInstance().clearAllTables()
        listOf("旧文件" to 1000L, "新文件" to 2000L).forEach { (name, time) ->
            AppDatabase.getInstance().getPhotoDao().insert(FileItem().apply {
                // images holds a JSON array with one path, which the more-menu shows as 1项.
                this.name = name; type = 2; createTime = time; updateTime = time; images = "[\"/sdcard/$name.jpg\"]"
            })
        }
    }

    @After
    fun tearDown() = closeApp()


    private fun openRecords(): Pair<FileListActivity, ScanRecordAdapter> {
        // An external directory plus MANAGE_EXTERNAL_STORAGE lets the list screen pass its storage
        // check and load the records.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(FileListActivity::class.java).setup().get()
        val list = host.findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter
        // The list fills asynchronously, so the helper waits for both rows before handing back the
        // adapter.
        idleUntil { list.data.size == 2 }
        return host to list
    }

    /**
     * Takes the activity's first fragment as the one whose child manager shows the list's dialogs.
     */
    private fun dialog(host: FileListActivity, tag: String) =
        host.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag(tag) as DialogFragment

    @Test
    fun sortSheetReordersOldestFirst() {
        val (host, list) = openRecords()
        // The default order is newest creation time first.
        assertEquals(listOf("新文件", "旧文件"), list.data.map { it.name })
        host.findViewById<ImageView>(R.id.iv_sort).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing rv_sort_creat_u sorts by creation time in ascending order.
        dialog(host, "sortDialog").requireView().findViewById<RadioButton>(R.id.rv_sort_creat_u).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("旧文件", "新文件"), list.data.map { it.name })
    }

    @Test
    fun moreMenuNamesTheRecordAndDeletesIt() {
        val (host, list) = openRecords()
        // Under the default order, position 1 is the older record, 旧文件.
        host.findViewById<RecyclerView>(R.id.rv_document).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<ImageView>(R.id.iv_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = dialog(host, "moreFoldDialog").requireView()
        assertEquals("旧文件", menu.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("1项", menu.findViewById<TextView>(R.id.tv_size).text.toString())
        menu.findViewById<TextView>(R.id.tv_delete).performClick()
        // Delete first asks for confirmation, and only its confirm button removes the record.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        idleUntil { list.data.size == 1 }
        assertEquals(listOf("新文件"), list.data.map { it.name })
        // The record is gone from the table as well as from the list.
        assertEquals(listOf("新文件"), runBlocking(Dispatchers.IO) { AppDatabase.getInstance().getPhotoDao().getAll() }.map { it.name })
    }
}
