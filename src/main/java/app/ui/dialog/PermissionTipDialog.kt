/*
 * Explains why a permission is requested, in a full-width dialog pinned to the top of the window.
 * onCreate sets the layout and the window, and each show call fills the title, text and image for
 * the constructor's type: 2 for camera and 3 for location.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.zj.magnifier.moremultiple.R

class PermissionTipDialog(mContext: Context, private var type: Int) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qid_dialog_permission_tip)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        this.window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.window!!.setGravity(Gravity.TOP)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Views are filled after super.show() because the first show runs onCreate, which sets the
     * content view that findViewById depends on.
     */
    override fun show() {
        super.show()
        // Any type other than 2 or 3 keeps whatever the layout itself holds.
        when (type) {
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "相机权限使用说明"
                findViewById<TextView>(R.id.tv_content).text = "用于拍摄图片和视频，请开启权限，方便您继续使用功能"
                findViewById<ImageView>(R.id.im_image).setImageResource(R.mipmap.ic_camera_permission)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "位置权限使用说明"
                findViewById<TextView>(R.id.tv_content).text = "基于您的位置信息提供当地天气信息，请开启"
                findViewById<ImageView>(R.id.im_image).setImageResource(R.mipmap.ic_location_permission)
            }
        }
    }
}
