/*
 * Checks that the waste-clean screen lists only the APK entries a stubbed media store reports,
 * selects all of them, and deletes their files after a confirmation dialog. Real files are written
 * to the app's external files dir, so their paths and sizes can go into the cursor rows. The scan
 * does not finish within setup, so the test polls the main looper until the scanning overlay is
 * gone before it reads the counter text.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.database.MatrixCursor
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.setupMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(AppTestRunner::class)
class WasteCleanActivityTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun listsPlacedApksAndDeletesTheSelectedOnes() {
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!
        // Two .apk files and one .txt file; the counter later reads 0/2, so the .txt row is not
        // counted.
        val files = listOf(File(dir, "a.apk").apply { writeBytes(ByteArray(2048)) }, File(dir, "b.apk").apply { writeBytes(ByteArray(1024)) },
            File(dir, "c.txt").apply { writeText("x") })
        // Cursor columns are path, size and title, with length() read after writing: sizes 2048,
        // 1024 and 1.
        setupMediaStore { MatrixCursor(arrayOf("_data", "_size", "title")).apply { files.forEach { addRow(arrayOf(it.path, it.length(), it.nameWithoutExtension)) } } }
        val activity = Robolectric.buildActivity(WasteCleanActivity::class.java).setup().get()
        // Allows up to 400 rounds of idle plus a 50 ms sleep, about 20 s. return@repeat only ends
        // the current round, so once the overlay is gone the remaining rounds idle without
        // sleeping.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.findViewById<View>(R.id.rl_scaning).visibility == View.GONE) return@repeat
            Thread.sleep(50)
        }
        assertEquals("已选：0/2", activity.findViewById<TextView>(R.id.tv_select_count).text.toString())

        activity.findViewById<View>(R.id.iv_all_selected).performClick()
        assertEquals("已选：2/2", activity.findViewById<TextView>(R.id.tv_select_count).text.toString())
        // Clear only opens a dialog whose text carries the selected count; the deletion runs from
        // its sure button.
        activity.findViewById<View>(R.id.tv_clear).performClick()
        assertEquals("您勾选了2个安装包，是否确认删除？",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // Idle so work posted by the confirm click runs before the checks. The counter then drops
        // to 0/0 because both listed entries are gone.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(files[0].exists())
        assertFalse(files[1].exists())
        assertEquals("已选：0/0", activity.findViewById<TextView>(R.id.tv_select_count).text.toString())
    }
}
