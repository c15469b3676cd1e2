/*
 * Shows a confirmation dialog for revoking consent to the privacy policy and user agreement, at a
 * 0.8 width ratio with no show or dismiss animation. initView loads a banner, builds the warning
 * text and wires the two buttons. Confirm calls the listener given to setOnClickListen, then
 * dismisses. Cancel only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.permission.util.BannerHelper
import app.permission.util.BannerHelper.bindClick
import com.blankj.utilcode.util.SpanUtils as SpanBuilder
import com.zj.magnifier.moremultiple.R

/**
 * 撤销同意隐私政策弹窗
 */
class PrivacyRevokeDialog(private val activity: Activity) : BaseDialog(activity) {

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getShowAnim(): AnimatorSet? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy_revoke
    }

    override fun getDismissAnim(): AnimatorSet? {
        return null
    }

    override fun initView() {
        BannerHelper.loadBanner(activity, findViewById(R.id.fl_container), 1)
        findViewById<TextView>(R.id.tv_sure).bindClick {
            // The listener runs before dismiss, while the dialog is still showing. With no
            // listener set, confirm acts like cancel.
            onClickListen?.onClick()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).bindClick {
            dismiss()
        }
        // The pieces go in as appended, with the app name put in three times. create() applies the
        // joined text to tv_content.
        val spanBuilder = SpanBuilder.with(findViewById(R.id.tv_content))
        spanBuilder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        spanBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        spanBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        spanBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        spanBuilder.append("的服务。确定撤销?")
        spanBuilder.create()
    }

    fun getActivity(): Activity {
        return activity
    }


    /**
     * Stays null until setOnClickListen is called.
     */
    private var onClickListen: OnConfirmListener? = null

    fun getOnClickListen(): OnConfirmListener? {
        return onClickListen
    }

    fun setOnClickListen(onClickListen: OnConfirmListener) {
        this.onClickListen = onClickListen
    }

    interface OnConfirmListener {
        fun onClick()
    }
}
