/*
 * Shows scan progress, with a layout chosen by type. Type 1 leaves only progressBar_cirle visible.
 * Types 2 and 3 show both progress bars and a tip, and hide the title, the counter and the close
 * button. Any other type keeps the layout as inflated. Callers push values through updateProgress,
 * which does nothing while the fragment has no view.
 */
package com.eldenex.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zj.magnifier.moremultiple.R

class ScanProgressDialog : BaseCustomDialog {

    /**
     * Kept so that setupView can read the background colour from resources.
     */
    private var scanContext: Context

    /**
     * Selects the layout variant in setupView; the default 0 matches no branch.
     */
    val type: Int

    constructor(context: Context, type: Int = 0) : super() {
        this.scanContext = context
        this.type = type
    }


    /**
     * 更新progress
     */
    fun updateProgress(progress: Int, total: Int) {
        // view is null before creation and after destruction, and requireView() would throw in
        // those states, so updates arriving then are dropped.
        if (view?.findViewById<ProgressBar>(R.id.scan_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).progress = progress
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).max = total

            // For example, progress 3 of total 10 shows "3/10".
            requireView().findViewById<TextView>(R.id.tv_current_progress).text = "${progress}/${total}"
        }
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                onCloseClick(it)
            }
        // The when has no else branch, so type 0 or any unknown type keeps the close button and
        // the counter.
        when (type) {
            1 -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            }
            2, 3 -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                // Only type 3 replaces the tip text; type 2 keeps the text from the layout.
                if (type == 3) {
                    requireView().findViewById<TextView>(R.id.tv_tip).text = "图片格式转化中.."
                }

                // The content background is recoloured for types 2 and 3 only.
                requireView().findViewById<LinearLayout>(R.id.ly_content)
                    .setBackgroundColor(scanContext.resources.getColor(R.color.option_selected_bg))

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_scan_progress
    }

    /**
     * Dims the screen behind the dialog at 0.8 instead of the base value of 1.
     */
    override fun getDimAmount(): Float {
        return 0.8f
    }

}
