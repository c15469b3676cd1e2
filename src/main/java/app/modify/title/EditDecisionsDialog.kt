/*
 * Shows six text fields filled from the given array and keeps the confirm button enabled only
 * while all six are non-empty. On confirm, it stores the six current texts through
 * DecisionStore.saveDecisions and then notifies an optional listener. All wiring happens in
 * initView in a fixed order: the fields are filled first, then one TextWatcher per field re-runs
 * isAllFilled, then the close and confirm clicks are bound. The listener is the only state shared
 * with the caller, and the close icon only dismisses.
 */
package app.modify.title

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.decision.store.DecisionStore
import app.permission.util.BannerHelper
import app.ui.dialog.BaseDialog
import android.widget.EditText as InputEditText
import com.zj.magnifier.moremultiple.R

/**
 * mDeses is only read, once, in initView to fill the fields. Edited values never go back into this
 * array; they leave the dialog through DecisionStore.saveDecisions instead.
 */
class EditDecisionsDialog(mContext: Context, private val mDeses: Array<String>) : BaseDialog(mContext) {
    /**
     * This is optional; it stays null until setOnClickListener is called.
     */
    private var onClickListener: OnConfirmListener? = null
    /**
     * The callback carries no values. By the time it fires, the six strings have already been
     * passed to DecisionStore.saveDecisions, so a listener that needs them has to get them from
     * there.
     */
    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * A second call replaces the earlier listener, because only one is held. The listener must be
     * set before the user presses confirm to be notified of that press.
     */
    fun setOnClickListener(onClickListener: OnConfirmListener) {
        this.onClickListener = onClickListener
    }

    override fun getLayoutId(): Int {
        return R.layout.modify_dialog_ceding
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    /**
     * The fields are filled before any watcher is attached, so the initial setText calls never run
     * isAllFilled. The confirm button therefore starts in whatever enabled state the layout gives
     * it, even when some entries of mDeses are empty, until the user edits a field.
     */
    override fun initView() {
        // initBanner goes through BannerHelper.showBanner, which ignores the Activity and slot and
        // only hides fl_container. The cast below still runs first, so a non-Activity context
        // fails before the container is touched.
        val context = dialogContext
        // dialogContext must be an Activity, or this cast throws ClassCastException.
        BannerHelper.initBanner(context as Activity, findViewById<FrameLayout>(R.id.fl_container), 1)
        // mDeses must hold at least six entries; indexes 0 to 5 fill the six fields in order, and
        // a shorter array throws ArrayIndexOutOfBoundsException here.
        findViewById<InputEditText>(R.id.et_modify_deciding_one).setText(mDeses[0])
        // Each entry is shown exactly as given, with no trimming. An empty entry leaves its field
        // empty, and that alone does not disable confirm until some field is edited.
        findViewById<InputEditText>(R.id.et_modify_deciding_two).setText(mDeses[1])
        findViewById<InputEditText>(R.id.et_modify_deciding_three).setText(mDeses[2])
        findViewById<InputEditText>(R.id.et_modify_deciding_four).setText(mDeses[3])
        findViewById<InputEditText>(R.id.et_modify_deciding_five).setText(mDeses[4])
        findViewById<InputEditText>(R.id.et_modify_deciding_six).setText(mDeses[5])

        // 监听输入框内容变化
        findViewById<InputEditText>(R.id.et_modify_deciding_one).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            // Editing any one field re-checks all six, so the button turns off as soon as any
            // field becomes empty.
            override fun afterTextChanged(p0: Editable?) {
                // 检查所有输入框是否都不为空
                val isAllFilled = isAllFilled()
                // 根据检查结果设置按钮的可用状态
                findViewById<TextView>(R.id.tv_modify_deciding_determine).isEnabled = isAllFilled
            }
        })
        // The same watcher body is repeated for each of the six fields. A change to the enable
        // rule, or to which button it drives, has to be made in all six copies and in isAllFilled.
        findViewById<InputEditText>(R.id.et_modify_deciding_two).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            // All six fields are looked up again on every keystroke, so the result always reflects
            // the current text of every field, not just the one that changed.
            override fun afterTextChanged(p0: Editable?) {
                // 检查所有输入框是否都不为空
                val isAllFilled = isAllFilled()
                // 根据检查结果设置按钮的可用状态
                findViewById<TextView>(R.id.tv_modify_deciding_determine).isEnabled = isAllFilled
            }
        })
        findViewById<InputEditText>(R.id.et_modify_deciding_three).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun afterTextChanged(p0: Editable?) {
                // 检查所有输入框是否都不为空
                val isAllFilled = isAllFilled()
                // 根据检查结果设置按钮的可用状态
                findViewById<TextView>(R.id.tv_modify_deciding_determine).isEnabled = isAllFilled
            }
        })
        findViewById<InputEditText>(R.id.et_modify_deciding_four).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun afterTextChanged(p0: Editable?) {
                // 检查所有输入框是否都不为空
                val isAllFilled = isAllFilled()
                // 根据检查结果设置按钮的可用状态
                findViewById<TextView>(R.id.tv_modify_deciding_determine).isEnabled = isAllFilled
            }
        })
        findViewById<InputEditText>(R.id.et_modify_deciding_five).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun afterTextChanged(p0: Editable?) {
                // 检查所有输入框是否都不为空
                val isAllFilled = isAllFilled()
                // 根据检查结果设置按钮的可用状态
                findViewById<TextView>(R.id.tv_modify_deciding_determine).isEnabled = isAllFilled
            }
        })
        findViewById<InputEditText>(R.id.et_modify_deciding_six).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {  }
            // After the user clears all text in any field, the button is disabled. Typing a single
            // character there re-enables it only if the other five are still non-empty.
            override fun afterTextChanged(p0: Editable?) {
                // 检查所有输入框是否都不为空
                val isAllFilled = isAllFilled()
                // 根据检查结果设置按钮的可用状态
                findViewById<TextView>(R.id.tv_modify_deciding_determine).isEnabled = isAllFilled
            }
        })

        // 关闭
        BannerHelper.bindClick(findViewById<ImageView>(R.id.iv_modify_deciding_close)) {
            // Closing discards edits, because DecidingStore.save is only reached from the confirm
            // button.
            dismiss()
        }

        // 确定
        BannerHelper.bindClick(findViewById<TextView>(R.id.tv_modify_deciding_determine)) {
            // The order one to six matches the order mDeses is read in, so a saved array passed
            // back into this dialog refills the same fields.
            val ss:Array<String> = arrayOf(
                findViewById<InputEditText>(R.id.et_modify_deciding_one).text.toString(),
                findViewById<InputEditText>(R.id.et_modify_deciding_two).text.toString(),
                findViewById<InputEditText>(R.id.et_modify_deciding_three).text.toString(),
                findViewById<InputEditText>(R.id.et_modify_deciding_four).text.toString(),
                findViewById<InputEditText>(R.id.et_modify_deciding_five).text.toString(),
                findViewById<InputEditText>(R.id.et_modify_deciding_six).text.toString())
            // 保存输入内容
            DecisionStore.saveDecisions(ss)
            // The dialog saves first and then notifies. It does not dismiss itself on confirm, and
            // with no listener set the save still happens.
            onClickListener?.onConfirm()
        }
    }

    /**
     * Method to check if all EditText fields are filled
     * 检查所有输入框是否都已填写
     * @return True if all fields are filled, false otherwise
     */
    private fun isAllFilled() : Boolean {
        // Only zero length counts as empty, so a field holding just spaces still passes.
        return (findViewById<InputEditText>(R.id.et_modify_deciding_one).text.isNotEmpty() &&
                findViewById<InputEditText>(R.id.et_modify_deciding_two).text.isNotEmpty() &&
                findViewById<InputEditText>(R.id.et_modify_deciding_three).text.isNotEmpty() &&
                findViewById<InputEditText>(R.id.et_modify_deciding_four).text.isNotEmpty() &&
                findViewById<InputEditText>(R.id.et_modify_deciding_five).text.isNotEmpty() &&
                findViewById<InputEditText>(R.id.et_modify_deciding_six).text.isNotEmpty())
    }
}
