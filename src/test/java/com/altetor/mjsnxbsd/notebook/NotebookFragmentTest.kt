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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(AppTestRunner::class)
class NotebookFragmentTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun aNewNoteWithTitleContentAndPictureIsListed() {
        // Storage access granted on the device (saving and picking sit behind the storage check).
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val notebook = NotebookFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, notebook).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        notebook.requireView().findViewById<ImageView>(R.id.iv_notebook_add).performClick()
        val editor = Robolectric.buildActivity(AddNotebookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.et_add_notebook_title).setText("周末")
        editor.findViewById<EditText>(R.id.et_add_notebook_content).setText("去看海")
        editor.findViewById<ImageView>(R.id.iv_notebook_picture_add).performClick()
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(9000, picker.requestCode)
        val picture = File(RuntimeEnvironment.getApplication().filesDir, "sea.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(editor).receiveResult(picker.intent, 9001, Intent().putExtra("imageUri", picture.path))
        editor.findViewById<TextView>(R.id.tv_add_notebook_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(editor.isFinishing)
        val rows = (notebook.requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter as NotebookAdapter).data
        assertEquals(listOf("周末"), rows.map { it.title })
        assertEquals(picture.path, rows[0].imagePath)
    }
}
