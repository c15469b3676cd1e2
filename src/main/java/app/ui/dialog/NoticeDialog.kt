/*
 * Shows an announcement dialog with a single acknowledge button. BaseDialog reads the layout,
 * width ratio and null animators from the overrides and calls setupViews, which wires the button
 * to notify an optional listener and then close the dialog.
 */
package app.ui.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.zj.magnifier.moremultiple.R
import app.permission.util.BannerHelper

/**
 * 公告
 */
class NoticeDialog(val activity: Activity) : BaseDialog(activity) {
    private val layoutId = R.layout.dialog_notice
    private var confirmListener: OnConfirmListener? = null

    // 对外暴露方法，设置监听
    fun setConfirmListener(onClickListen: OnConfirmListener) {
        this.confirmListener = onClickListen
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun setupViews() {
        BannerHelper.showBanner(activity, findViewById<FrameLayout>(R.id.fl_container), 1)
        // With no listener set, tapping the button only dismisses the dialog.
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
    }

    override fun getWidthRatio(): Float {
        return 0.80f
    }

    /**
     * Nothing? admits only null, so no enter or exit animation is supplied.
     */
    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    interface OnConfirmListener{
        fun onConfirm()
    }
}
