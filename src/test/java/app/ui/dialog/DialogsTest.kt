/*
 * Covers the app's dialogs on a real AppCompatActivity. The camera permission flow shows an
 * explanation dialog first, asks the system only after the user confirms it, then either runs the
 * action or shows a settings dialog. ConfirmDialog, InputDialog and NoticeDialog are checked for
 * their listeners, their visible parts and dismissal. Robolectric does not answer permission
 * requests, so the tests call onRequestPermissionsResult themselves and drain the main looper.
 */
package app.ui.dialog

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.permission.util.BannerHelper
import app.permission.util.cameraPermissions
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class DialogsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() = closeApp()

    @Test
    fun cameraPermissionIsExplainedAskedAndTheActionRuns() {
        var taken = false
        // No system request is made yet: the explanation dialog, whose text mentions the camera
        // permission, comes first.
        BannerHelper.requestPermission(activity, cameraPermissions(), requestCode = 2) { taken = true }
        val explain = ShadowDialog.getLatestDialog() as PermissionExplainDialog
        assertTrue(explain.findViewById<TextView>(R.id.tv_content).text.contains("相机权限"))

        // Confirming the explanation is what sends the system request.
        explain.findViewById<TextView>(R.id.tv_sure).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0])
        // The result is delivered by hand, and the action runs only after the main looper is
        // idled.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper()
        assertTrue(taken)
    }

    @Test
    fun deniedCameraPermissionPointsToSettings() {
        BannerHelper.requestPermission(activity, cameraPermissions(), requestCode = 2) {}
        (ShadowDialog.getLatestDialog() as PermissionExplainDialog).findViewById<TextView>(R.id.tv_sure).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // A denial replaces the action with a PermissionDialog whose title says the camera cannot
        // be used.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        val denied = ShadowDialog.getLatestDialog() as PermissionDialog
        assertEquals("无法使用相机", denied.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun confirmDialogRunsItsListenerAndCloses() {
        // An empty title hides the title view, and false hides the cancel button; the last
        // argument becomes the confirm text.
        val dialog = ConfirmDialog(activity, "", "请拍摄证件正面", false, "开始制作")
        var confirmed = false
        dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onClick() { confirmed = true }
        })
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tv_title).visibility)
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.tv_cancle).visibility)
        assertEquals("开始制作", dialog.findViewById<TextView>(R.id.tv_confirm).text.toString())

        // The confirm click runs the listener and then dismisses the dialog.
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertTrue(confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun folderNameIsLimitedAndRequired() {
        val dialog = InputDialog(activity, "新建文件夹", "请输入文件夹名称")
        var name: String? = null
        dialog.setOnConfirmListener(object : InputDialog.OnConfirmListener {
            override fun onConfirm(content: String?) { name = content }
        })
        dialog.show()
        val field = dialog.findViewById<EditText>(R.id.tv_content)

        // An empty name shows the toast "文件夹名称不能为空" (the folder name cannot be empty) and leaves
        // the dialog open.
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Only the first 8 of these 11 characters reach the listener.
        field.setText("我的证件照片与扫描记录")
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("我的证件照片与扫", name)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun noticeIsAcknowledged() {
        val dialog = NoticeDialog(activity)
        var known = false
        dialog.setConfirmListener(object : NoticeDialog.OnConfirmListener {
            override fun onConfirm() { known = true }
        })
        dialog.show()
        // The acknowledge button runs the listener and closes the dialog.
        dialog.findViewById<TextView>(R.id.i_know_confirm).performClick()
        assertTrue(known)
        assertFalse(dialog.isShowing)
    }
}
