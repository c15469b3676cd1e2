/*
 * Shows a bottom-styled list of sort choices as radio buttons and reports the chosen one to a
 * SortOptionListener. Once the view exists, setupView wires every button through
 * setClickListeners. Each sort handler passes the tapped button's view id to the listener and then
 * dismisses the dialog. The caller can pre-check a button with setSortType, which takes numeric
 * sort codes, or with setDefaultChecked.
 */
package com.eldenex.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.zj.magnifier.moremultiple.R

class SortOptionsDialog(mContext: Context? = null) : BaseCustomDialog() {

    // 选项监听器
    interface SortOptionListener {
        fun onOptionSelected(option: Int)
    }

    var listener: SortOptionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomOptionDialog)
    }

    /**
     * requireView throws if the dialog has no view yet, so this must run after the view is
     * created, as it does from setupView.
     */
    fun setClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { v -> onCancelClick(v) }

        requireView().findViewById<RadioButton>(R.id.rv_sort_creat).setOnClickListener { v -> onSortCreatClick(v) }

        requireView().findViewById<RadioButton>(R.id.rv_sort_creat_u).setOnClickListener { v -> onSortCreatedUClick(v) }

        requireView().findViewById<RadioButton>(R.id.rv_sort_update_u).setOnClickListener { v -> onSortUpdateUClick(v) }

        requireView().findViewById<RadioButton>(R.id.rv_sort_update).setOnClickListener { v -> onSortUpdateClick(v) }

        requireView().findViewById<RadioButton>(R.id.rb_sort_a).setOnClickListener { v -> onSortAClick(v) }

        requireView().findViewById<RadioButton>(R.id.rb_sort_z).setOnClickListener { v -> onSortZClick(v) }
    }

    private fun onSortZClick(v: View?) {
        // With no listener set, tapping a sort option neither reports nor dismisses; only cancel
        // closes the dialog unconditionally.
        listener?.let {
            val z = requireView().findViewById<RadioButton>(R.id.rb_sort_z)
            // Sends the RadioButton's resource id, not the numeric code that setSortType accepts,
            // so a caller must map ids back to sort types itself.
            it.onOptionSelected(z.id)
            this.dismiss()
        }
    }

    private fun onSortCreatedUClick(v: View?) {
        listener?.let {
            val r = requireView().findViewById<RadioButton>(R.id.rv_sort_creat_u)
            it.onOptionSelected(r.id)
            this.dismiss()
        }
    }

    private fun onSortUpdateUClick(v: View?) {
        listener?.let {
            val r = requireView().findViewById<RadioButton>(R.id.rv_sort_update_u)
            it.onOptionSelected(r.id)
            this.dismiss()
        }
    }


    private fun onSortAClick(v: View?) {
        listener?.let {
            val r = requireView().findViewById<RadioButton>(R.id.rb_sort_a)
            it.onOptionSelected(r.id)
            this.dismiss()
        }
    }

    private fun onCancelClick(it: View) {
        dismiss()
    }

    private fun onSortCreatClick(v: View?) {
        listener?.let {
            val rv = requireView().findViewById<RadioButton>(R.id.rv_sort_creat)
            it.onOptionSelected(rv.id)
            this.dismiss()
        }
    }

    private fun onSortUpdateClick(v: View?) {
        listener?.let {
            val rv = requireView().findViewById<RadioButton>(R.id.rv_sort_update)
            it.onOptionSelected(rv.id)
            this.dismiss()
        }
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setClickListeners()
    }


    // 当需要设置默认选中项时使用
    fun setDefaultChecked(option: Boolean) {
        // Passing false leaves any current check as it is rather than clearing it.
        if (option) {
            view?.findViewById<RadioButton>(R.id.rv_sort_creat)?.isChecked = true
        }
    }

    // 按当前排序方式选中对应项
    fun setSortType(type: Int) {
        // For example, type 3 checks rv_sort_creat_u, while 4, 5 or any unlisted value returns
        // early and leaves the selection unchanged.
        val id = when (type) {
            0 -> R.id.rv_sort_update
            1 -> R.id.rv_sort_update_u
            2 -> R.id.rv_sort_creat
            3 -> R.id.rv_sort_creat_u
            6 -> R.id.rb_sort_a
            7 -> R.id.rb_sort_z
            else -> return
        }
        // Before the view exists, view is null and nothing is checked.
        view?.findViewById<RadioButton>(id)?.isChecked = true
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sort_options
    }
}
