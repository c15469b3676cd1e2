/*
 * Shows a bottom-option dialog for choosing how to save. The PDF and photo tabs switch which save
 * button is visible and restyle the two tabs. Each save button or "more" reports a numeric code to
 * actionListener and then closes the dialog. Tapping the title opens an InputDialog, and a
 * confirmed name replaces the title and is reported with code 3. Views are looked up again through
 * requireView() on every use, so the handlers only work while the fragment's view exists.
 */
package com.eldenex.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.dialog.InputDialog
import com.zj.magnifier.moremultiple.R

class SaveOptionDialog : BaseCustomDialog {

    /**
     * Text shown in tv_title, and the value passed to InputDialog when renaming. It is overwritten
     * by a confirmed rename.
     */
    var title: String
    /**
     * When this is null, the save and more buttons only dismiss the dialog, and a confirmed rename
     * changes nothing.
     */
    var actionListener: OnActionListener? = null

    constructor(mContext: Context, title: String) : super() {
        this.title = title
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView relies on requireView(), so it must run only once the fragment's view has been
        // created.
        initView()
    }

    fun initView() {

        // Each listener below passes the clicked view to a private handler; the handlers ignore
        // that argument and look views up again by id.
        requireView().findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                onCloseClick(it)
            }
        requireView().findViewById<TextView>(R.id.tv_title).setText(title)

        requireView().findViewById<TextView>(R.id.tv_pdf)
            .setOnClickListener {
                onPdfClick(it)
            }
        requireView().findViewById<TextView>(R.id.tv_photo)
            .setOnClickListener {
                onPhotoClick(it)
            }

        requireView().findViewById<TextView>(R.id.tv_save_ben)
            .setOnClickListener {
                onSaveBenClick(it)
            }

        requireView().findViewById<TextView>(R.id.tv_save_album).setOnClickListener {
            onSaveAlbumClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_more)
            .setOnClickListener {
                onMoreClick(it)
            }
        requireView().findViewById<TextView>(R.id.tv_title)
            .setOnClickListener {
                onTitleClick(it)
            }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment reads the style when it builds its dialog, so setStyle has to be called
        // here in onCreate, before that happens.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomOptionDialog)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onPhotoClick(view: View) {
        // Photo mode shows the album-save button, hides tv_save_ben, and gives the photo tab the
        // shape background while the PDF tab gets the option_selected_bg colour. onPdfClick
        // mirrors this.
        requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundResource(R.drawable.shape_fff_8)
        requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundColor(resources.getColor(R.color.option_selected_bg))
    }

    private fun onPdfClick(view: View) {
        requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundResource(R.drawable.shape_fff_8)
        requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundColor(resources.getColor(R.color.option_selected_bg))
    }

    private fun onSaveBenClick(view: View) {
        // Action codes: 0 for tv_save_ben, 1 for album, 2 for more and 3 for rename. The value is
        // empty except for rename, which carries the new name.
        actionListener?.onAction(0, "")
        dismiss()
    }

    private fun onSaveAlbumClick(view: View) {
        actionListener?.onAction(1, "")
        dismiss()
    }

    private fun onMoreClick(view: View) {
        actionListener?.onAction(2, "")
        dismiss()
    }

    private fun onTitleClick(view: View) {

        // The current title is passed as the last argument.
        var dialog: InputDialog? = InputDialog(requireActivity(),"重命名","重命名", title)
        dialog?.setOnConfirmListener(object : InputDialog.OnConfirmListener {
            /**
             * 通知回调
             *
             * @param content
             */
            override fun onConfirm(content: String?) {
                // A null result is ignored, so the title stays as it was.
                content ?: return
                // The view, the field and the callback are all updated only when a listener is
                // set.
                actionListener?.let {
                    requireView().findViewById<TextView>(R.id.tv_title).setText(content)
                    title = content
                    it.onAction(3, content)
                }
            }
        })
        dialog!!.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_save_option

    }

    /**
     * Receives the action code together with its string value; see onSaveBenClick for the codes.
     */
    interface OnActionListener {
        fun onAction(type: Int, value: String)
    }
}
