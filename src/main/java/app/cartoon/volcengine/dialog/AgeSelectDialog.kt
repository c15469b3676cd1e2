/*
 * A dialog with a wheel of age strings that reports the chosen age as an Int. initView gives the
 * wheel the ages list, keeps selectedAge in step through the wheel listener, and wires the confirm
 * and cancel buttons. setAgeSelection finds the wheel by id, so it needs the layout to be set
 * first.
 */
package app.cartoon.volcengine.dialog

import android.content.Context
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.altetor.mjsnxbsd.camera.WheelView
import com.zj.magnifier.moremultiple.R

class AgeSelectDialog(context: Context) : BaseDialog(context) {

    interface OnAgeSelectedListener {
        fun onAgeSelected(age: Int)
    }

    var listener: OnAgeSelectedListener? = null
    /**
     * initView passes this list to the wheel once; assigning a new list later does not reach the
     * wheel, and selectedAge still starts at 5 even if the new first item differs.
     */
    var ages = listOf("5", "70")
    override fun getLayoutId() = 2131427407

    override fun getTitle(): Void? = null
    override fun getSubtitle(): Void? = null

    override fun getWidthRatio() = 0.8f

    /**
     * Starts at 5 to match the first item in ages, so confirming without scrolling reports 5.
     */
    private var selectedAge = 5

    override fun initView() {
        findViewById<WheelView>(R.id.scroll_age_select_age).setItems(ages)
        findViewById<WheelView>(R.id.scroll_age_select_age).setOnWheelViewListener(object :
            WheelView.OnWheelViewListener {
            override fun onSelected(index: Int, item: String) {
                // Items must be integer strings; a non-numeric entry in ages throws
                // NumberFormatException here.
                selectedAge = item.toInt()
            }
        })

        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            // Reports the last selected value, then dismisses; with no listener set it just
            // closes.
            listener?.onAgeSelected(selectedAge)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setAgeSelection(index: Int) {
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(index)
    }
}
