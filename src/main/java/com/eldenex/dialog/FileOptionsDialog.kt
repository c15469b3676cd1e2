package com.eldenex.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zj.magnifier.moremultiple.R

/**
 * 文件选项对话框，提供重命名、分享和删除选项
 */
class FileOptionsDialog(mContext: Context? = null, title: String = "", size: String = "") : BaseCustomDialog() {
    /**
     * Held until the view exists; size is expected to be a JSON array (children or page paths), not display
     * text.
     */
    var title: String = title
    var size: String = size

    // 选项监听器
    interface FileOptionListener {
        fun onOptionSelected(option: Int)
    }

    var listener: FileOptionListener? = null

    companion object {
        const val POSITION_RENAME = 0
        const val POSITION_SHARE = 1
        const val POSITION_DELETE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomOptionDialog)
    }


    fun setTitleAndSize(title: String, size: String) {
        bindTitleAndSize(title, size)
    }

    /**
     * Does nothing before the view is created or if tv_title is absent. The label shows the list
     * length, e.g. a three-element array gives "3项"; empty input makes Gson return null, leaving
     * the label unchanged.
     */
    fun bindTitleAndSize(title: String, size: String) {
        view?.findViewById<TextView>(R.id.tv_title)?.let { titleView ->
            titleView.text = title
            // A folder's size is its children (FileItem objects), a record's its page paths (strings).
            val sizes = Gson().fromJson<List<Any?>>(
                size,
                object : TypeToken<List<Any?>?>() {}.type
            )
            sizes?.let {
                requireView().findViewById<TextView>(R.id.tv_size).text = sizes.size.toString() + "项"
            }
        }
    }


    fun setClickListeners() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { v -> onCancelClick(v) }

        // Applies the constructor values now that the view exists.
        bindTitleAndSize(title, size)

        // Codes are 0 rename, 1 share, 2 delete; selecting one does not dismiss the dialog.
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            listener?.onOptionSelected(POSITION_RENAME) // 重命名选项
        }

        requireView().findViewById<TextView>(R.id.tv_move).setOnClickListener {
            listener?.onOptionSelected(POSITION_SHARE) // 分享选项
        }

        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            listener?.onOptionSelected(POSITION_DELETE) // 删除选项
        }
    }

    private fun onCancelClick(it: View) {
        dismiss()
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setClickListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_options
    }
}
