package com.valvono.search

import android.Manifest
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.MmkvUtils
import app.file.dao.FileItem
import com.lantetor.nausjiz.AppDatabase
import com.ui.adapter.ScanRecordAdapter
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class FileListFragmentTest {
    @Before
    fun emptyRecords() = runBlocking(Dispatchers.IO) { AppDatabase.getInstance().clearAllTables() }

    @After
    fun tearDown() = closeApp()

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun record(name: String, created: Long) = FileItem().apply {
        this.name = name
        type = 2
        createTime = created
        updateTime = created
        images = "[\"/sdcard/$name.jpg\"]"
    }

    private fun openRecordsFromMine(): FileListActivity {
        MmkvUtils.put("is_login", true)
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        val menu = mine.findViewById<RecyclerView>(R.id.rv_service)
        shadowOf(Looper.getMainLooper()).idle()
        val index = (menu.adapter as MineActivity.MineAdapter).data.indexOfFirst { it.name == "文件记录" }
        menu.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        val started = shadowOf(mine).nextStartedActivity
        assertEquals(FileListActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(FileListActivity::class.java, started).setup().get()
    }

    @Test
    fun mineOpensTheStoredRecordsNewestFirst() {
        val dao = AppDatabase.getInstance().getPhotoDao()
        runBlocking {
            dao.insert(record("旧文件", 1000L))
            dao.insert(record("新文件", 2000L))
        }
        val host = openRecordsFromMine()
        val list = host.findViewById<RecyclerView>(R.id.rv_document).adapter as ScanRecordAdapter
        idleUntil { list.data.size == 2 }
        assertEquals(listOf("新文件", "旧文件"), list.data.map { it.name })
    }

    @Test
    fun newFolderRefusesReservedCharactersAndStoresAValidName() {
        // All-files access granted on the device (the folder dialog sits behind the storage check).
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val host = openRecordsFromMine()
        idleUntil { false }
        fun createFolder(name: String) {
            host.findViewById<ImageView>(R.id.iv_add_fold).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.tv_content).setText(name)
            dialog.findViewById<android.view.View>(R.id.tv_confirm).performClick()
            idleUntil { false }
        }
        createFolder("a/b")
        assertEquals("文件夹名称不支持包含\\/:*?<>|", ShadowToast.getTextOfLatestToast())

        createFolder("票据")
        val stored = runBlocking { AppDatabase.getInstance().getPhotoDao().getAll() }
        assertTrue(stored.toString(), stored.any { it.isFolder && it.name == "票据" })
        assertTrue(stored.none { it.name == "a/b" })
    }
}
