/*
 * Shows a confirmation dialog for deleting the selected install packages, filling its message with
 * the count passed in and placing a banner in its container. The confirm button calls the
 * registered listener before dismissing, so setOnConfirmListener must be called before the user
 * taps it; cancel only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.util.BannerHelper
import com.zj.magnifier.moremultiple.R

class DeleteConfirmDialog(private val mContext: Context, private var count: Int) : BaseDialog(mContext) {

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        onConfirmListener = onClickListen
    }

    fun getOnConfirmListener(): OnConfirmListener? = onConfirmListener

    // layout resource id
    override fun getLayoutId(): Int = R.layout.dialog_delete_confirm

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getInAnim(): AnimatorSet? {
        return null
    }

    override fun getOutAnim(): AnimatorSet? {
        return null
    }

    override fun initView() {
        BannerHelper.showBanner(mContext as Activity, findViewById<FrameLayout>(R.id.fl_g_a), 1)
        // The listener is read at click time, so one set after the dialog is shown is still used;
        // with none set, the tap just dismisses.
        BannerHelper.bindClick(findViewById<TextView>(R.id.tv_sure)) {
            getOnConfirmListener()?.onConfirm()
            dismiss()
        }
        BannerHelper.bindClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_content).text =  "您勾选了${count}个安装包，是否确认删除？"
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

}
