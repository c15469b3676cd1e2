/*
 * Edits a single title. The field starts with the given text, the confirm button follows whether
 * the field is non-empty, and a confirm click hands the current text to an OnConfirmListener.
 * initView sets the text before attaching the watcher and binds the click last, and the listener
 * is the only state kept beyond the views.
 */
package app.modify.title

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import android.widget.TextView

import android.widget.EditText
import com.zj.magnifier.moremultiple.R

import app.ui.dialog.BaseDialog
import app.permission.util.BannerHelper
import app.permission.util.BannerHelper.bindClick

/**
 * The context is cast to Activity when the banner is shown, so this dialog must be created with an
 * Activity context.
 */
class EditTitleDialog(mContext: Context, private val title: String) : BaseDialog(mContext) {
    /**
     * Holds at most one listener; while it is null, confirm clicks are ignored.
     */
    private var confirmListener: OnConfirmListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_modify_title

    override fun getWidthRatio(): Float = 0.8f

    /**
     * The banner call only hides the fl_a_t container. The confirm button's starting enabled state
     * comes from the layout, because the watcher does not run for the initial title.
     */
    override fun initView() {
        BannerHelper.showBanner(mContext as Activity, findViewById<FrameLayout>(R.id.fl_a_t), 1)

        // The title is set before the watcher is attached, so filling in the initial title does
        // not run afterTextChanged.
        findViewById<EditText>(R.id.et_modify_title_content).setText(title)
        findViewById<EditText>(R.id.et_modify_title_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The confirm button is enabled only when the field is non-empty; whitespace
                    // alone counts as input.
                    findViewById<TextView>(R.id.tv_modify_title_determine).isEnabled = hasInput()
                }
            })
        // bindClick here is BannerHelper's View extension imported above, which sets a plain click
        // listener that calls this block.
        findViewById<TextView>(R.id.tv_modify_title_determine).bindClick {
            // With no listener set, a click does nothing, and the dialog is not dismissed here.
            confirmListener?.onConfirm(findViewById<EditText>(R.id.et_modify_title_content).text.toString())
        }
    }

    /**
     * Replaces any earlier listener. It must be set before the user presses confirm to receive
     * that press.
     */
    fun setOnConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }

    /**
     * Only zero length counts as empty, so a title of just spaces enables confirm.
     */
    private fun hasInput(): Boolean {
        return findViewById<EditText>(R.id.et_modify_title_content).text.isNotEmpty()
    }

    override fun getEnterAnimator(): AnimatorSet? = null
    override fun getExitAnimator(): AnimatorSet? = null

    /**
     * text is the raw field content, untrimmed, so leading and trailing spaces reach the listener
     * as typed.
     */
    interface OnConfirmListener {
        fun onConfirm(text: String)
    }
}
