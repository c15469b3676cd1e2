/*
 * Shows a delete confirmation dialog with a banner slot, the given content text, and confirm and
 * cancel buttons. Confirm calls the registered listener and then dismisses the dialog, while
 * cancel only dismisses it. Register the listener before the user can tap confirm.
 */
package app.model

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.util.BannerHelper
import app.ui.dialog.BaseDialog
import com.zj.magnifier.moremultiple.R

class DeleteConfirmDialog(context: Context, private val content: String) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_notebook_delete
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    public interface OnDeleteListener {
        fun delete()
    }

    override fun initView() {
        // The dialog's context must be an Activity, or this cast throws.
        val activity = getDialogContext() as Activity;
        val adFrameLayout = findViewById<FrameLayout>(R.id.fl_ad_select_temperature)
        BannerHelper.showBanner(activity, adFrameLayout, 1)
        BannerHelper.setClickListener(findViewById<TextView>(R.id.notebook_delete_sure)) {
            // With no listener set, the safe call skips it and confirm just closes the dialog.
            deleteListener?.delete()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_content).setText(content)
        BannerHelper.setClickListener(findViewById<TextView>(R.id.notebook_delete_cancel)) {
            dismiss()
        }
    }

    /**
     * Stays null until setOnDeleteListener is called, and a later call replaces the earlier
     * listener.
     */
    private var deleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(onClickListener: OnDeleteListener) {
        deleteListener = onClickListener
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }
}
