/*
 * Shows a titled text-input dialog whose title text decides both the maximum input length and how
 * an empty entry is handled. The constructor values are applied through setData once initViews
 * runs, after the cancel and confirm buttons are wired. On confirm, the trimmed text goes to the
 * registered OnConfirmListener, then the dialog closes and the field is cleared. A banner is also
 * shown in the layout's container on the host Activity.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.core.helper.ClickDelegate
import app.core.helper.ToastUtils
import app.permission.util.BannerHelper
import com.zj.magnifier.moremultiple.R

class InputDialog(context: Context, title: String,
    private var hint: String? = null, private var content: String? = null)
    : BaseDialog(context) {

    /**
     * Held separately so setData can replace it; the checks in the confirm handler and in
     * updateInputFilter read this current value.
     */
    private var title: String? = title

    private val layoutRes = R.layout.dialog_input

    /**
     * Only setOnConfirmListener assigns this; while it is null, pressing confirm does nothing.
     */
    var confirmListener: OnConfirmListener? =
        null
        private set

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }

        ClickDelegate.bind(findViewById(R.id.tv_confirm),object : ClickDelegate.OnClickListener {
            override fun onClick() {
                confirmListener?.let {
                    val text = findViewById<EditText>(R.id.tv_content).text.toString().trim()
                        // Input "   " trims to "". With a new-folder or rename/file-name title, a
                        // toast appears and the dialog stays open. With a watermark title, the
                        // empty string is still confirmed. Any other title leaves the tap without
                        // effect.
                        if (text.isEmpty()) {
                            if (title!!.contains("新建文件夹")) {
                                ToastUtils.showLong("文件夹名称不能为空")
                            } else if (title!!.contains("重命名") || title!!.contains("文件名")) {
                                ToastUtils.showLong("文件名称不能为空")
                            } else if (title!!.contains("添加水印")) {
                                dismiss()
                                it.onConfirm(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                                // Clearing after the callback keeps old text from showing if this
                                // dialog instance is shown again.
                                findViewById<EditText>(R.id.tv_content).setText("")
                            }
                        } else {
                            dismiss()
                            it.onConfirm(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                            findViewById<EditText>(R.id.tv_content).setText("")
                        }
                }
            }
        })
        setData(title, hint,content)
        val activity = hostContext as Activity?
        BannerHelper.show(activity!!, findViewById<FrameLayout>(R.id.fl_container), 1)
    }
    fun setData(title: String? = null,hint: String? = null,content: String? = null){
        this.title = title
        this.hint = hint
        this.content = content
        // The length filter is set before setText so the limit for the new title also covers the
        // preset content.
        updateInputFilter()  // 立即更新输入限制
        title?.let {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        hint?.let {
            findViewById<EditText>(R.id.tv_content).hint = it
        }
        content?.let {
            findViewById<EditText>(R.id.tv_content).setText(content)
            // Places the cursor after the preset text.
            findViewById<EditText>(R.id.tv_content).setSelection(content.length)
        }
    }

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        confirmListener = onClickListen
    }

    /**
     * Watermark is checked first, so a title with both keywords gets 30 characters. New folder
     * allows 8, and every other title allows 25.
     */
    private fun updateInputFilter() {
        if (title!!.contains("添加水印")) {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(
                InputFilter.LengthFilter(30)
            )
        } else if (title!!.contains("新建文件夹")) {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(
                InputFilter.LengthFilter(8)
            )
        }else {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(
                InputFilter.LengthFilter(25)
            )
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * This dialog adds no header or footer view.
     */
    override fun getHeaderView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null
    }

    /**
     * Receives the trimmed input, which can be empty only under a watermark title.
     */
    interface OnConfirmListener {
        fun onConfirm(content: String?)
    }
}
