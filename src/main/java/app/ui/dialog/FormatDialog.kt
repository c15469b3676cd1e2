/*
 * Lets the user pick a target image format from radio buttons split across two RadioGroups, and
 * hides the button for the format the image already has. Each button's click handler stores its
 * trimmed label in selectedFormat and clears the other group, so only one choice stays checked
 * across both groups. The confirm button passes selectedFormat to the registered
 * OnFormatSelectListener and dismisses. If nothing has been chosen yet, it shows a toast and
 * leaves the dialog open.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.core.helper.ToastUtils
import app.permission.util.BannerHelper
import com.zj.magnifier.moremultiple.R

/**
 * 图片格式选择弹窗
 */
class FormatDialog(
    context: Context,
    private val currentFormat: String?,
) : CommonDialog(context) {

    private var onFormatSelectListener: OnFormatSelectListener? = null
    /**
     * Holds the label text of the last tapped button. An empty value means no choice has been made
     * yet, and the confirm handler rejects it.
     */
    private var selectedFormat = ""

    interface OnFormatSelectListener {
        fun onFormatSelected(format: String)
    }

    fun setOnFormatSelectListener(listener: OnFormatSelectListener) {
        this.onFormatSelectListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_radiogroup

    override fun getTitleIcon(): Nothing? = null

    override fun getDimAmount(): Float = 0.8f

    override fun getWindowStyle(): Nothing? = null

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title)!!.text = "目标格式"
        findViewById<TextView>(R.id.tv_cancle)!!.setOnClickListener { dismiss() }
        // Only the button whose key exactly matches currentFormat is hidden. Null or any other
        // value, including an upper-case name such as JPG, hides nothing.
        when (currentFormat) {
            "jpg" -> findViewById<RadioButton>(R.id.rb_jpg)!!.visibility = View.GONE
            "png" -> findViewById<RadioButton>(R.id.rb_png)!!.visibility = View.GONE
            "bmp" -> findViewById<RadioButton>(R.id.rb_bmp)!!.visibility = View.GONE
            "webp" -> findViewById<RadioButton>(R.id.rb_webp)!!.visibility = View.GONE
            "heic" -> findViewById<RadioButton>(R.id.rb_heic)!!.visibility = View.GONE
            "gif" -> findViewById<RadioButton>(R.id.rb_gif)!!.visibility = View.GONE
        }
        // A RadioGroup only unchecks within itself, so each handler clears the opposite group. For
        // example, tapping rb_png and then rb_gif sets selectedFormat to the gif label and clears
        // rg_format_one, which unchecks png.
        findViewById<RadioButton>(R.id.rb_jpg)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_jpg)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two)!!.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_png)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_png)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two)!!.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_bmp)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_bmp)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two)!!.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_webp)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_webp)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two)!!.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_heic)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_heic)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one)!!.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_gif)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_gif)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one)!!.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_auto)!!.setOnClickListener {
            selectedFormat = findViewById<RadioButton>(R.id.rb_auto)!!.text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one)!!.clearCheck()
        }
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            // With no listener registered, this whole block is skipped, so the tap neither checks
            // the choice nor dismisses the dialog.
            onFormatSelectListener?.let {
                if (selectedFormat.isEmpty()) {
                    ToastUtils.showLong("请选择转换格式")
                    // Returning from the click lambda keeps the dialog open so the user can still
                    // pick a format.
                    return@setOnClickListener
                }
                it.onFormatSelected(selectedFormat)
                dismiss()
            }
        }
        // The cast requires the dialog's context to be an Activity; any other context fails here.
        BannerHelper.showBanner((mContext as Activity?)!!, findViewById<FrameLayout>(R.id.fl_container)!!, 1)
    }

}
