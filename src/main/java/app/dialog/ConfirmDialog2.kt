/*
 * Builds a confirmation dialog whose title, message, cancel button and confirm label come from
 * constructor arguments and are applied in initView. A tap on either button runs its listener and
 * then dismisses the dialog. initView also shows a banner in the dialog's container.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.util.BannerHelper
import app.ui.dialog.BaseDialog
import com.zj.magnifier.moremultiple.R

/**
 * The context must be an Activity, because initView casts it to one.
 */
class ConfirmDialog2(
    private val activityContext: Context,
    private val title: String,
    private val content: String,
    private val showCancel: Boolean = true,
    private val confirmText: String? = null,
) : BaseDialog(activityContext) {
    override fun getLayoutId(): Int = R.layout.parent_scale_widget
    private var cancelListener: OnCancelListener? = null
    private var confirmListener: ConfirmListener? = null
    override fun initView() {
        // The listener runs before dismiss, so the dialog is still showing when the callback
        // fires.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            cancelListener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }

        // An empty title hides the title view rather than showing blank space.
        if (title.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
        }

        findViewById<TextView>(R.id.tv_content).text = content
        if (showCancel.not()) {
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        }

        // A null confirmText keeps the label defined in the layout.
        if (confirmText != null) {
            findViewById<TextView>(R.id.tv_confirm).text = confirmText
        }


        // This cast throws ClassCastException if the dialog was built with a non-Activity context.
        val activity = activityContext as Activity
        val layout = findViewById<FrameLayout>(R.id.fl_a_container)
        BannerHelper.showBanner(activity, layout, 1)
    }

    override fun getWidthRatio(): Float = 0.8f
    override fun getHeaderView(): Nothing? = null
    override fun getFooterView(): Nothing? = null

    /**
     * Only the text changes, so a title view hidden by an empty constructor title stays hidden.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setContent(tip: String) {
        findViewById<TextView>(R.id.tv_content).text = tip
    }

    /**
     * Holds a single listener, and each call replaces the one before.
     */
    fun setOnClickListen(onClickListen: ConfirmListener) {
        confirmListener = onClickListen
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    interface OnCancelListener {
        fun onCancel()
    }

}
