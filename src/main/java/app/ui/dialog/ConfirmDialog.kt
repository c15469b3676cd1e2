/*
 * Shows a confirm-or-cancel dialog on top of BaseDialog, where the constructor arguments set the
 * title, body, button labels and whether cancel is visible, and initViews applies them to the
 * dialog_confirm layout. The two listeners are read only when a button is tapped, so they can be
 * registered before or after the dialog appears. Either button runs its listener, if one is set,
 * and then dismisses. A banner is placed in fl_container, which needs the context to be an
 * Activity.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.permission.util.BannerHelper
import com.zj.magnifier.moremultiple.R

/**
 * 二次确认弹窗
 */
class ConfirmDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val showCancel: Boolean = true,
    private val confirmText: String? = null,
    private val cancelText: String = "取消",
) : BaseDialog(context) {

    /**
     * Null until registered; tapping a button with no listener still dismisses the dialog.
     */
    private var confirmListener: OnConfirmListener? = null
    private var cancelListener: OnCancelListener? = null

    fun setOnConfirmListener(resultListener: OnConfirmListener) {
        this.confirmListener = resultListener
    }

    fun setOnCancelListener(cancelListener: OnCancelListener) {
        this.cancelListener = cancelListener
    }

    /**
     * The view is looked up on every call, so this only works once the layout is inflated; before
     * that findViewById returns null and the !! throws.
     */
    public fun setTitleText(title: String) {
        findViewById<TextView>(R.id.tv_title)!!.text = title
    }

    public fun setContent(content: String) {
        findViewById<TextView>(R.id.tv_content)!!.text = content
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun getTitleIcon(): Nothing? = null

    override fun getDimAmount(): Float = 0.8f

    override fun getWindowStyle(): Nothing? = null

    override fun initViews() {
        findViewById<TextView>(R.id.tv_cancle)!!.setOnClickListener {
            cancelListener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            confirmListener?.onClick()
            dismiss()
        }
        // An empty title hides the title view instead of leaving a blank line above the content.
        if (title.isEmpty()) {
            findViewById<TextView>(R.id.tv_title)!!.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title)!!.text = title
        }
        if (content != null) {
            findViewById<TextView>(R.id.tv_content)!!.text = content
        }
        if (!showCancel) {
            findViewById<TextView>(R.id.tv_cancle)!!.visibility = View.GONE
        }
        if (confirmText != null) {
            findViewById<TextView>(R.id.tv_confirm)!!.text = confirmText
        }
        if (cancelText != null) {
            findViewById<TextView>(R.id.tv_cancle)!!.text = cancelText
        }
        BannerHelper.showBanner((mContext as Activity?)!!, findViewById<FrameLayout>(R.id.fl_container)!!, 1)
    }

    public interface OnConfirmListener {
        fun onClick()
    }

    public interface OnCancelListener {
        fun onClick()
    }
}
