/*
 * Shows a list of text-recognition results in a dialog, one entry at a time, in an editable box.
 * The user can page through the entries, copy or share the current text, or hide the content area.
 * setupView calls setupViews, which binds every click handler and a text watcher once the view
 * exists. The 1-based currentIndex is the shared cursor: paging moves it, refreshes the counter
 * and text, and calls updateNavButtons, while the watcher writes each edit back into the entry it
 * points to. Each user action is reported to the host through OnActionListener as an integer code.
 */
package com.eldenex.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.core.helper.ToastUtils
import app.core.share.util.ShareUtil
import app.permission.util.BannerHelper
import com.app.userprofile.WordsResultBean
import com.zj.magnifier.moremultiple.R

/**
 * The wordsResults list is edited in place, because setWords stores the user's changes on its
 * beans, so the caller sees the edits through its own reference.
 */
class OcrResultDialog(
    activity: FragmentActivity,
    val wordsResults: List<WordsResultBean>?
) : BaseCustomDialog()  {

    private val activity: FragmentActivity
    /**
     * 1-based position in wordsResults; every list access subtracts one, so entry 0 is shown when
     * this is 1.
     */
    private var currentIndex = 1 

    init {
        this.activity = activity
       
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_ocr_res_layout
    }

 

    /**
     * Copies the trimmed box text, not the bean, so unsaved trailing spaces are dropped; the copy
     * runs only inside the callback passed to BannerHelper.withPermission.
     */
    fun onCopyClick(view: View?) {
        BannerHelper.withPermission(activity) {
            val clipboardManager =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText(
                "文字识别",
                requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
            )
            clipboardManager.setPrimaryClip(clip)
            ToastUtils.showMessage("复制成功")
        }
    }

    /**
     * Reports action 1 and closes the dialog, but only when a listener is set; with no listener
     * the dialog stays open.
     */
    fun onCompleteClick(view: View?) {
        BannerHelper.withPermissionComplete(activity) {
            if (listener != null) {
                listener!!.onAction(1)
                dismiss()
            }
        }
    }

    
    /**
     * Flips the selected state first, then reads it back to choose the branch: selected hides
     * ly_content and shows the checked icon, unselected shows it again.
     */
    fun onToggleCheckClick(view: View?) {
        requireView().findViewById<TextView>(R.id.tv_check_photo)
            .setSelected(!requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected)
        if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected) {
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    this.resources.getDrawable(R.mipmap.icon_check_selected),
                    null
                )
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("隐藏图片")
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
            BannerHelper.animateView(requireView().findViewById<TextView>(R.id.tv_check_photo))
        } else {
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    this.resources.getDrawable(R.mipmap.ic_check),
                    null
                )
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("校验图片")
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE
        }
    }

      /**
       * Reports action 0 only; closing the dialog is left to the listener.
       */
      fun onBackClick(view: View?) {
        if (listener != null) listener!!.onAction(0)
    }
    /**
     * The index moves before the box is refilled, so the text watcher fired by setText saves the
     * new entry's own words back into that same entry. With three entries at 2/3, this shows "1/3"
     * and entry 0, then reports action 3.
     */
    fun onPrevClick(view: View?) {
        currentIndex--
        requireView().findViewById<TextView>(R.id.tv_photo_number)
            .setText(currentIndex.toString() + "/" + wordsResults!!.size)
        requireView().findViewById<EditText>(R.id.et_content)
            .setText(wordsResults!!.get(currentIndex - 1).getWords())
        updateNavButtons()

        if (listener != null) listener!!.onAction(3)//上一张
    }

    /**
     * Mirror of onPrevClick, reporting action 4. With three entries at 1/3, this shows "2/3" and
     * the words of entry 1. updateNavButtons disables the arrow that would step past either end.
     */
    fun onNextClick(view: View?) {
        currentIndex++
        requireView().findViewById<TextView>(R.id.tv_photo_number)
            .setText(currentIndex.toString() + "/" + wordsResults!!.size)
        requireView().findViewById<EditText>(R.id.et_content)
            .setText(wordsResults!!.get(currentIndex - 1).getWords())
        updateNavButtons()
        if (listener != null) listener!!.onAction(4)//下一张
    }

    fun onShareClick(view: View?) {
        BannerHelper.withPermission(activity) {
            ShareUtil.shareText(
                activity,
                requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
            )
        }
    }

    /**
     * The first entry's text is shown only when wordsResults is non-null, and the counter row only
     * when there are at least two entries. Copy, share and complete are bound even when the list
     * is null.
     */
    @SuppressLint("SuspiciousIndentation")
    fun setupViews() {

        requireView().findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { view: View? -> onBackClick(view) }
        val list: List<WordsResultBean>? = wordsResults
        if (list != null) {
            requireView().findViewById<EditText>(R.id.et_content).setText(list.get(currentIndex - 1).getWords())
            if (list.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_photo_number)
                    .setText(currentIndex.toString() + "/" + list.size)
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).setSelected(false)
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setOnClickListener { view: View? -> onToggleCheckClick(view) }
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setOnClickListener { view: View? -> onPrevClick(view) }
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setOnClickListener { view: View? -> onNextClick(view) }
        }
        requireView().findViewById<TextView>(R.id.tv_copy)
            .setOnClickListener { view: View? -> onCopyClick(view) }
        requireView().findViewById<TextView>(R.id.tv_share)
            .setOnClickListener { view: View? -> onShareClick(view) }
        requireView().findViewById<LinearLayout>(R.id.ly_complte)
            .setOnClickListener { view: View? -> onCompleteClick(view) }

        // The watcher keeps the bean at currentIndex in step with the box, so its words always
        // hold the trimmed text of the last edit.
        requireView().findViewById<EditText>(R.id.et_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // This fires for programmatic setText as well as for typing, which is why the
                // paging methods update currentIndex before they call setText.
                override fun afterTextChanged(editable: Editable?) {
                    wordsResults!!.get(currentIndex - 1)
                        .setWords(editable.toString().trim())
                }
            })
    }

    /**
     * Runs once the dialog view exists, so every requireView call in setupViews has a view to
     * search.
     */
    override fun setupView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    /**
     * Checks the first position before the last, so a single-entry list takes the first branch.
     * With three entries, index 3 takes the second branch: back is enabled and next is disabled
     * with its greyed icon.
     */
    fun updateNavButtons() {
        if (currentIndex == 1) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setImageResource(R.mipmap.ic_back_disable)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setImageResource(R.mipmap.ic_next_photo)
        } else if (currentIndex == wordsResults!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setImageResource(R.mipmap.ic_back_photo)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setImageResource(R.mipmap.ic_next_disable)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo)
                .setImageResource(R.mipmap.ic_back_photo)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo)
                .setImageResource(R.mipmap.ic_next_photo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Receives action codes: 0 for back, 1 for complete, 3 for previous and 4 for next.
     */
    var listener: OnActionListener? = null

    interface OnActionListener {
        fun onAction(action: Int)
    }
}
