/*
 * A failure notice dialog at a width ratio of 0.8, whose fl_container receives a banner from
 * BannerHelper while the view is set up. Its only action is the cancel button.
 */
package app.cartoon.volcengine.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.util.BannerHelper
import app.ui.dialog.BaseDialog
import com.zj.magnifier.moremultiple.R

class FailureDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId() = 2131427426

    override fun getTitle(): Void? = null
    override fun getSubtitle(): Void? = null
    override fun getWidthRatio() = 0.8f

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The dialog's context must be an Activity: another type fails this cast, and null throws
        // at showBanner.
        val activity = mContext as Activity?
        val container = findViewById<FrameLayout>(R.id.fl_container)
        BannerHelper.showBanner(activity!!, container, 1)
        // Cancel only dismisses; nothing is reported back.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }
}
