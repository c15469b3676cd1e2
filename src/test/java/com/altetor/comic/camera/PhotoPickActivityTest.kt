package com.altetor.comic.camera

import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.altetor.mjsnxbsd.cartoon.PictureResultActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.setupMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class PhotoPickActivityTest {
    @After
    fun tearDown() = closeApp()

    /** The picker for effect [type] over an album of [names], its grid laid out. */
    private fun openPicker(type: Int, vararg names: String): Triple<List<File>, PhotoPickActivity, RecyclerView> {
        val app = RuntimeEnvironment.getApplication()
        val images = names.map { name ->
            File(app.cacheDir, name).apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        setupMediaStore { MatrixCursor(arrayOf("_data")).apply { images.forEach { addRow(arrayOf(it.path)) } } }
        val activity = Robolectric.buildActivity(PhotoPickActivity::class.java,
            Intent(app, PhotoPickActivity::class.java).putExtra("type", type)).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv)
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 1280)
        return Triple(images, activity, grid)
    }

    @Test
    fun pickedPhotoGoesToTheEffectOfItsType() {
        val (images, activity, grid) = openPicker(2, "old.jpg", "new.png")
        assertEquals(3, grid.adapter!!.itemCount)

        // position 0 is the camera tile; the newest picture comes first
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.select_mark).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("type", 0))
        assertEquals(images[1].path, next.getStringExtra("imageUri"))
    }

    @Test
    fun faceFusionTakesTwoPhotos() {
        val (images, activity, grid) = openPicker(7, "a.png", "b.png")
        for (position in 1..2) {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.select_mark).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.findViewById<View>(R.id.tv_sure).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        assertEquals(images[1].path, next.getStringExtra("imageUri"))
        assertEquals(images[0].path, next.getStringExtra("imageUri_one"))
    }
}
