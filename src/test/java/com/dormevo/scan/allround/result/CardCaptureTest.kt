/*
 * Drives CardCaptureActivity through picking a card type from the list, the multi-shot mode
 * reaching its page limit, the flash and grid toggles, and camera binding when permission is
 * granted while the screen is paused. The intent extras contentType, isagin and isSelectorqNumber
 * set up each test's mode. maxNumber and imageCapture are read straight from the activity, and
 * onPhotoSaved is invoked by reflection to stand for finished shots without a camera.
 */
package com.dormevo.scan.allround.result

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import com.zj.magnifier.moremultiple.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.lantetor.nausjiz.Photo
import com.grid.overlay.GridView
import android.widget.RadioButton
import java.io.File

@RunWith(AppTestRunner::class)
class CardCaptureTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun tappingACardTypeShowsItsGuideAfterTheTip() {
        val capture = Robolectric.buildActivity(
            CardCaptureActivity::class.java, Intent().putExtra("contentType", 1)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The view model's card types fill the list; the first (银行卡) guide shows at once.
        val list = capture.findViewById<RecyclerView>(R.id.ry_child_function)
        // Measures and lays out the list by hand, 1080 wide and at most 400 high, so rows get
        // bound and findViewHolderForAdapterPosition returns one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 400)
        assertEquals(9, list.adapter!!.itemCount)

        // 身份证 (second item): tip dialog, then its guide and the back-side button.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_icon).performClick()
        // Confirming the tip dialog is what switches the screen to the tapped card type.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, capture.findViewById<TextView>(R.id.tv_card_back).visibility)
        assertEquals(2131492901, shadowOf(capture.findViewById<ImageView>(R.id.iv_market).drawable).createdFromResId)
        // This card type allows two captures.
        assertEquals(2, capture.maxNumber)
    }

    @Test
    fun multiModeSavesAtTheLimitAndFlashAndGridToggle() {
        // Append mode from the page list: two more pages at most.
        val capture = Robolectric.buildActivity(
            CardCaptureActivity::class.java,
            Intent().putExtra("contentType", 0).putExtra("isagin", 2).putExtra("isSelectorqNumber", 2)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The limit comes from isSelectorqNumber, here 2.
        assertEquals(2, capture.maxNumber)

        // Flash off → on, grid hidden → shown.
        capture.findViewById<ImageView>(R.id.iv_cameta_light).performClick()
        assertEquals(2131492893, shadowOf(capture.findViewById<ImageView>(R.id.iv_cameta_light).drawable).createdFromResId)
        capture.findViewById<ImageView>(R.id.iv_cameta_gril).performClick()
        assertEquals(View.VISIBLE, capture.findViewById<GridView>(R.id.gridview).visibility)
        capture.findViewById<ImageView>(R.id.iv_cameta_gril).performClick()
        assertEquals(View.GONE, capture.findViewById<GridView>(R.id.gridview).visibility)

        // 多张: the first shot waits for more, the second (the limit) goes back to the caller.
        capture.findViewById<RadioButton>(R.id.rb_take_more).performClick()
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        // onPhotoSaved is private, so it is looked up by reflection and made accessible.
        val saved = CardCaptureActivity::class.java.getDeclaredMethod("onPhotoSaved", File::class.java).apply { isAccessible = true }
        saved.invoke(capture, File("a.png"))
        // Below the limit, the tip shows and the activity stays open.
        assertEquals(View.VISIBLE, capture.findViewById<TextView>(R.id.tv_take_more_tip).visibility)
        assertEquals(false, capture.isFinishing)
        saved.invoke(capture, File("b.png"))
        // At the limit, the activity finishes with result 601 and a Photo extra holding both
        // absolute paths in capture order.
        assertEquals(601, shadowOf(capture).resultCode)
        val photo = shadowOf(capture).resultIntent.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf(File("a.png").absolutePath, File("b.png").absolutePath), photo.paths)
    }

    @Test
    fun aCameraAllowedInSettingsMeanwhileIsBoundOnReturn() {
        // Denied at launch; the user allows the camera in the system settings and comes back.
        val controller = Robolectric.buildActivity(CardCaptureActivity::class.java, Intent().putExtra("contentType", 1)).setup()
        // Pausing and then resuming after the grant exercises the resume path, which must bind the
        // camera.
        controller.pause()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        controller.resume()
        val capture = controller.get()
        // Binding completes asynchronously; idleUntil polls until the capture use case is set.
        idleUntil { capture.imageCapture != null }
        assertNotNull(capture.imageCapture)
        // the shutter now asks the bound capture for a picture
        capture.findViewById<ImageView>(R.id.take_photo_button).performClick()
        // Only checks that the shutter click runs through without an exception.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
