/*
 * Drives PhotoPickActivity over an album served by a test media store. Each test builds 4x4 PNG
 * files, lists them through setupMediaStore, opens the picker with an effect type, and lays the
 * grid out by hand so view holders exist. Tiles are picked by clicking their marks, and the mark's
 * first pixel shows whether a tile is picked. Confirming starts PictureResultActivity with the
 * picked paths. The last test goes through ComicCameraActivity and checks that its photo is
 * inserted into the media store and comes back picked. Native graphics are needed to read real
 * pixels.
 */
package com.altetor.comic.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageCapture
import androidx.recyclerview.widget.RecyclerView
import com.altetor.mjsnxbsd.cartoon.PictureResultActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.MediaStoreProvider
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import com.zj.magnifier.moremultiple.setupMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** Native graphics, so that the pick marks' pixels can be read. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPickActivityTest {
    @After
    fun tearDown() = closeApp()

    /** The picker for effect [type] over an album of [names], its grid laid out. */
    private fun openPicker(type: Int, vararg names: String): Triple<List<File>, PhotoPickActivity, RecyclerView> {
        val app = RuntimeEnvironment.getApplication()
        // Each name becomes a 4x4 PNG in the cache directory; the list keeps the order of the
        // names.
        val images = names.map { name ->
            File(app.cacheDir, name).apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        // The media store answers with one "_data" row per file, in list order.
        setupMediaStore { MatrixCursor(arrayOf("_data")).apply { images.forEach { addRow(arrayOf(it.path)) } } }
        // The "type" extra picks the effect that the result screen receives.
        val activity = Robolectric.buildActivity(PhotoPickActivity::class.java,
            Intent(app, PhotoPickActivity::class.java).putExtra("type", type)).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv)
        // Without a window nothing lays the grid out, so it is measured and placed at 720x1280 to
        // create view holders.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 1280)
        return Triple(images, activity, grid)
    }

    /** The colour of the pick mark on the tile at [position], the grid laid out again. */
    private fun markColor(grid: RecyclerView, position: Int): Int? {
        // A click only rebinds the tiles on the next layout, so the grid is laid out again before
        // the mark is read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 1280)
        val mark = grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.iv_select)
        // This is null when the mark does not hold a bitmap, so a wrong drawable fails the
        // comparison.
        return (mark.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
    }

    @Test
    fun pickedPhotoGoesToTheEffectOfItsType() {
        val (images, activity, grid) = openPicker(2, "old.jpg", "new.png")
        // Two pictures plus the camera tile.
        assertEquals(3, grid.adapter!!.itemCount)

        // position 0 is the camera tile; the newest picture comes first
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.select_mark).performClick()
        // Work posted after the click is run, then the check is repeated until the mark turns to
        // the picked colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { markColor(grid, 1) == PICKED }
        assertEquals(PICKED, markColor(grid, 1))
        assertEquals(UNPICKED, markColor(grid, 2))
        activity.findViewById<View>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PictureResultActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("type", 0))
        assertEquals(images[1].path, next.getStringExtra("imageUri"))
    }

    @Test
    fun faceFusionTakesTwoPhotos() {
        // Type 7 needs two photos. Each round picks a tile and confirms. Only the second confirm
        // starts the result screen, because the first result must already carry both paths.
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
        // The first pick (position 1, images[1]) goes to "imageUri", and the second (images[0])
        // goes to "imageUri_one".
        assertEquals(images[0].path, next.getStringExtra("imageUri_one"))
    }

    @Test
    fun cameraPhotoJoinsTheAlbumAndComesBackPicked() {
        val (images, picker, grid) = openPicker(2, "old.png")
        // the media store of Android 10 on: the album holds what was inserted, and a row whose MIME type is no image type is refused
        MediaStoreProvider.answer = { MatrixCursor(arrayOf("_data")).apply { (listOf(images[0].path) + MediaStoreProvider.inserted).forEach { addRow(arrayOf(it)) } } }
        // An insert is refused unless its "mime_type" value is one of these image types, so the
        // code must set a proper image MIME type.
        MediaStoreProvider.refuses = { it?.getAsString("mime_type") !in listOf("image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp") }
        // With the camera permission already granted, tapping the shoot tile starts the camera for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_shoot).performClick()
        val shoot = shadowOf(picker).nextStartedActivityForResult
        // The camera activity is only created, not resumed, so no camera is bound.
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java, shoot.intent).create().get()
        // a tap on the shutter before the camera is bound does nothing
        camera.findViewById<View>(R.id.iv_take_picture).performClick()
        assertFalse(camera.isFinishing)

        // what the camera would write, then the code's own capture callback
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // There is no real capture, so the save callback built inside takePhoto is created through
        // reflection with the camera activity and the photo file, then told the image was saved.
        val ctor = Class.forName(ComicCameraActivity::class.java.name + "\$takePhoto\$1").declaredConstructors.single()
        ctor.isAccessible = true
        (ctor.newInstance(camera, photo) as ImageCapture.OnImageSavedCallback).onImageSaved(ImageCapture.OutputFileResults(null))
        shadowOf(Looper.getMainLooper()).idle()
        // Saving inserted exactly this path into the media store and finished the camera.
        assertEquals(listOf(photo.path), MediaStoreProvider.inserted)
        assertTrue(camera.isFinishing)

        // back in the picker the new photo comes first, marked and picked
        shadowOf(picker).receiveResult(shoot.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { markColor(grid, 1) == PICKED }
        // The new photo sits at position 1, right after the camera tile, and is already picked.
        assertEquals(PICKED, markColor(grid, 1))
        picker.findViewById<View>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(photo.path, shadowOf(picker).nextStartedActivity.getStringExtra("imageUri"))
    }

    companion object {
        // the colours of mipmap/btn_photo_selected and btn_photo
        const val PICKED = 0xFF2196F3.toInt()
        const val UNPICKED = 0xFF6680AB.toInt()
    }
}
