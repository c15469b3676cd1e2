/*
 * Opens each effect screen with a type code and an image path, triggers its effect, waits for the
 * loading dialog to close, then saves and counts the written files. start grants storage
 * permissions and writes a 48×48 single-colour PNG into the cache before setup(). awaitEffect must
 * be called right after the action that shows the loading dialog, because it takes the latest
 * dialog to be that dialog. saveAndCount clicks the given save view and counts files with the
 * given extension in the public folder named after the package.
 */
package com.altetor.mjsnxbsd.cartoon

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.setupMediaStore
import com.zj.magnifier.moremultiple.grantStorage
import com.zj.magnifier.moremultiple.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Each effect screen the picker routes to: the effect comes back from the local Volcengine stand-in and is saved. */
@RunWith(AppTestRunner::class)
class EffectScreensTest {
    @After
    fun tearDown() = closeApp()

    private fun <T : Activity> start(cls: Class<T>, type: Int): T {
        grantStorage()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "face.png")
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 200)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("type", type).putExtra("imageUri", file.absolutePath)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper until the loading dialog is gone, and checks no failure dialog followed it. */
    private fun awaitEffect() {
        val loading = ShadowDialog.getLatestDialog()
        // The wait is capped at 30 seconds; the asserts after it turn a timeout, or a dialog shown
        // later, into a failure.
        val end = System.currentTimeMillis() + 30_000
        while (loading.isShowing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertFalse(loading.isShowing)
        // assertSame passes only when no dialog was shown after the loading one, which is how a
        // failure reply would appear.
        assertSame(loading, ShadowDialog.getLatestDialog())
    }

    private fun saveAndCount(activity: Activity, save: Int, dir: String, ext: String): Int {
        activity.findViewById<View>(save).performClick()
        // One idle lets the save work posted to the main looper run before the screen is expected
        // to be finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // The album is the public directory for dir plus a folder named after the package.
        // listFiles returns null if that folder was never created, and the !! then throws.
        val album = File(Environment.getExternalStoragePublicDirectory(dir), activity.packageName)
        return album.listFiles()!!.count { it.name.endsWith(ext) }
    }

    @Test
    fun cartoonFaceStyleIsMadeAndSaved() {
        val activity = start(CartoonSaveActivity::class.java, 1)
        activity.findViewById<View>(R.id.rl_rmf).performClick()
        awaitEffect()
        // this screen also registers the picture in the media store
        setupMediaStore()
        assertEquals(1, saveAndCount(activity, R.id.tv_save, Environment.DIRECTORY_PICTURES, ".jpg"))
    }

    @Test
    fun hairStyleIsMadeAndSaved() {
        // Type 8 on PictureEditActivity2 uses the rl_picture_bbfx_changfa option, and its save
        // view is tv_picture_bbfx_save.
        val activity = start(PictureEditActivity2::class.java, 8)
        activity.findViewById<View>(R.id.rl_picture_bbfx_changfa).performClick()
        awaitEffect()
        assertEquals(1, saveAndCount(activity, R.id.tv_picture_bbfx_save, Environment.DIRECTORY_PICTURES, ".jpg"))
    }

    @Test
    fun pictureResultShowsTheRepairedPhotoAndSavesIt() {
        // PictureResultActivity starts its effect by itself during setup, so no click comes before
        // awaitEffect.
        val activity = start(PictureResultActivity::class.java, 2)
        awaitEffect()
        assertEquals(1, saveAndCount(activity, R.id.tv_picture_lzpxf_save, Environment.DIRECTORY_PICTURES, ".jpg"))
    }

    @Test
    fun ageWheelRegeneratesWithTheShownAge() {
        val app = RuntimeEnvironment.getApplication()
        // Here the image is a blank 32×32 PNG, and this test grants no permissions.
        val file = File(app.cacheDir, "age.png").apply { outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // target_age 70 is passed in. After the age dialog is confirmed without moving the wheel,
        // the label reads the 70 text, so the wheel starts at the given age.
        val activity = Robolectric.buildActivity(PictureResultActivity::class.java, Intent(app, PictureResultActivity::class.java)
            .putExtra("type", 4).putExtra("imageUri", file.path).putExtra("target_age", 70)).setup().get()
        awaitEffect()
        // The dialog left over from the first effect; the wait at the end runs until it is no
        // longer showing.
        val loading = ShadowDialog.getLatestDialog()
        val label = activity.findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        label.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_age_select_sure).performClick()
        assertEquals("70岁的你", label.text.toString())
        // The chosen age starts a new request; it ends in this test, not in the next one.
        idleUntil { !loading.isShowing }
    }

    @Test
    fun imageFlowVideoIsPlayedAndSaved() {
        // Types 10 and 5 produce a video: the screen must show sv_picture_hzp_video and save one
        // .mp4 under the public Movies folder.
        val activity = start(PictureComposeActivity::class.java, 10)
        awaitEffect()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sv_picture_hzp_video).visibility)
        assertEquals(1, saveAndCount(activity, R.id.tv_picture_hzp_save, Environment.DIRECTORY_MOVIES, ".mp4"))
    }

    @Test
    fun livePhotoVideoIsPlayedAndSaved() {
        val activity = start(PictureComposeActivity2::class.java, 5)
        awaitEffect()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sv_picture_hzp_video).visibility)
        assertEquals(1, saveAndCount(activity, R.id.tv_picture_hzp_save, Environment.DIRECTORY_MOVIES, ".mp4"))
    }
}
