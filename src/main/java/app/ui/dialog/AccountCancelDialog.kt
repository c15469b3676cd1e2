/*
 * Builds an account-cancellation confirmation dialog whose wording depends on the type given to
 * the constructor. BaseDialog takes the layout, the 0.80 width ratio and the null animators from
 * the overrides, and calls setupViews to fill and wire the views. Confirm notifies the optional
 * listener and then closes the dialog, while cancel only closes it.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import com.zj.magnifier.moremultiple.R
import app.permission.util.BannerHelper

class AccountCancelDialog(val activity: Activity, private var type: Int) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_account_cancel

    override fun getWidthRatio(): Float = 0.80f

    override fun getEnterAnimator(): AnimatorSet? = null

    override fun getExitAnimator(): AnimatorSet? = null

    /**
     * Public to read but set only through setOnConfirmListener; while it is null, confirm just
     * closes the dialog.
     */
    var confirmListener: OnConfirmListener? = null
        private set

    // 对外暴露方法，设置监听
    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        this.confirmListener = onClickListen
    }

    override fun setupViews() {
        // Type 1 selects the final "confirm" wording, and every other value, such as 0 or 2, falls
        // through to the warning wording.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content)
                .text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        // The listener runs before dismiss, so it is notified while the dialog is still showing.
        BannerHelper.setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            confirmListener?.onConfirm()
            dismiss()
        }

        BannerHelper.setOnClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        BannerHelper.showBanner(activity, findViewById<FrameLayout>(R.id.fl_container), 1)
    }

    interface OnConfirmListener{
        fun onConfirm()
    }

}
