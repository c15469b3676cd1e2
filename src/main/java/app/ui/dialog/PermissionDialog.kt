/*
 * Explains a denied storage or camera permission and offers a route to the system's details page
 * for this app. The type passed in picks the title and the settings path shown in the message; the
 * settings button launches the details screen for the activity's package and then closes the
 * dialog, while cancel only closes it.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.util.BannerHelper
import com.zj.magnifier.moremultiple.R

class PermissionDialog(context: Context, private var type: Int) : BaseDialog(context) {
    // layout resource id
    private val contentLayoutId = R.layout.dialog_permission
    private var context: Context? = context

    override fun getLayoutId(): Int {
        return contentLayoutId

    }
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getInAnim(): Nothing? {
        return null
    }

    override fun getOutAnim(): Nothing? {
        return null
    }

    override fun initView() {
        BannerHelper.showBanner(context as Activity, findViewById<FrameLayout>(R.id.fl_container), 1)
        // Types 0 and 1 share the storage text and 2 gives the camera text; any other value leaves
        // whatever the layout itself supplies.
        when (type) {
            0, 1 -> {
                findViewById<TextView>(R.id.tv_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【存储】中启用照片存储权限"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "无法使用相机"
                findViewById<TextView>(R.id.tv_permission_content).text = "在【设置】>【应用程序】>【${context?.resources?.getString(R.string.app_name)}】>【权限】>【相机】中启用照相机"
            }
        }

        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
            openAppSettings(it)
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onCancel(it)
        }
    }

    /**
     * 权限取消
     * @param view View
     */
    private fun onCancel(view: View) {
        dismiss()
    }

    /**
     * 打开系统设置
     * @param view View
     */
    private fun openAppSettings(view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI scheme targets this app's own entry, so the settings screen opens on its
        // permission details rather than a general list.
        intent.data = Uri.fromParts("package", (context as Activity).packageName, null)
        (context as Activity).startActivity(intent)
        dismiss()
    }

}
