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

    private fun <T> await(what: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    @Test
    fun newSubfolderKeepsTheFolderFiles() {
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        val file = FileItem().apply { title = "合同"; isFolder = false; images = "[\"/sdcard/a.jpg\"]" }
        val folder = FileItem().apply { title = "工作"; isFolder = true; time = 1L; childJson = Gson().toJson(listOf(file)) }
        viewModel.insertFile(folder, "seed")
        await { viewModel.keyEvent.value }

        val screen = Robolectric.buildActivity(
            DocumentPhotoActivity::class.java,
            Intent().putExtra("photos", Photo(mutableListOf("/sdcard/a.jpg"), "文件扫描", "文件扫描1", "", 0, 1L)).putExtra("contentType", 0)
        ).setup().get()
        screen.findViewById<TextView>(R.id.tv_save_index).performClick()
        val dialog = screen.supportFragmentManager.findFragmentByTag("fileButtomDialog") as SaveFolderDialog
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index)
        await { list.adapter?.itemCount?.takeIf { it == 1 } }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)

        // Open 工作, then 新建文件夹 "草稿" inside it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<TextView>(R.id.tv_new_create).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.tv_content).setText("草稿")
        input.findViewById<TextView>(R.id.tv_confirm).performClick()
        await { dialog.mViewModelGX.keyEvent.value?.takeIf { it == "dialog_update" } }

        viewModel.queryFileList()
        val stored = await { viewModel.fileList.value }.single { it.title == "工作" }
        val children = Gson().fromJson(stored.childJson, Array<FileItem>::class.java).map { it.title to it.isFolder }
        assertEquals(listOf("合同" to false, "草稿" to true), children)
    }
}
