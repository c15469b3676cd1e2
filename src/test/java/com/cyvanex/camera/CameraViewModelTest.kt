package com.cyvanex.camera

import android.os.Looper
import androidx.lifecycle.LiveData
import app.file.dao.FileItem
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class CameraViewModelTest {
    @After
    fun tearDown() = closeApp()

    /** Runs the main looper until the LiveData the call left in place holds a value that fits. */
    private fun <T> await(live: () -> LiveData<T>, fits: (T?) -> Boolean = { it != null }): T? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            live().value.let { if (fits(it)) return it }
            Thread.sleep(10)
        }
        error("no result")
    }

    @Test
    fun recordStoredReadUpdatedAndDeleted() {
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        val item = FileItem().apply {
            title = "文件扫描1"
            images = "[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\"]"
            time = 1000L
        }

        viewModel.insertFile(item, "save_id_insert")
        assertEquals("save_id_insert", await({ viewModel.keyEvent }))
        val id = viewModel.updateTime.value!!.toInt()
        assertEquals(item.id, id)

        viewModel.queryFile(id)
        val stored = await({ viewModel.currentFile })!!
        assertEquals("文件扫描1", stored.name)
        assertEquals("/sdcard/a.jpg", stored.path)
        assertEquals(1000L, stored.createTime)

        stored.name = "改名"
        viewModel.updateFile(stored, "rename_file")
        await({ viewModel.keyEvent }) { it == "rename_file" }
        viewModel.queryFileList()
        assertEquals(listOf("改名"), await({ viewModel.fileList })!!.map { it.title })

        viewModel.deleteFile(stored, "delete_file")
        await({ viewModel.keyEvent }) { it == "delete_file" }
        viewModel.queryFileList()
        assertTrue(await({ viewModel.fileList })!!.isEmpty())
    }

    @Test
    fun cardTypesStartWithBankCardSelected() {
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        viewModel.getCardType()
        val types = await({ viewModel.certTypes })!!
        assertEquals(9, types.size)
        assertEquals(listOf("银行卡"), types.filter { it.isChoose }.map { it.type })
    }
}
