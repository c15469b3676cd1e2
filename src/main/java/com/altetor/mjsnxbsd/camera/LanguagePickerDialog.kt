/*
 * Shows two wheels of translation languages built from one shared list, with a source side and a
 * target side. The positions the user picks are kept in sourceIndex and targetIndex. On confirm,
 * the entries at those positions are passed to callback before the dialog is dismissed. initViews
 * runs setupWheels, which rebuilds both lists on each call and restores the last kept positions.
 */
package com.altetor.mjsnxbsd.camera

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.userprofile.LanguageEntry
import com.zj.magnifier.moremultiple.R

class LanguagePickerDialog(mContext: FragmentActivity? = null) : BaseTranslateDialog() {
    /**
     * Rebuilt in setupWheels. Confirm reads entries from this list at sourceIndex.
     */
    var sourceLanguages: MutableList<LanguageEntry> = ArrayList<LanguageEntry>()
    var targetLanguages: MutableList<LanguageEntry> = ArrayList<LanguageEntry>()
    var callback: LanguagePickerDialog.TranslateCallback? = null
    /**
     * Position in sourceLanguages. The default 1 selects the auto entry, just after the leading
     * blank.
     */
    var sourceIndex: Int = 1
    /**
     * Position in targetLanguages. Because that list lacks the auto entry, the default 1 selects
     * the en entry.
     */
    var targetIndex: Int = 1

    interface TranslateCallback {
        /**
         * Contents are the language codes from createLanguageList and labels are the display
         * names; the codes come first.
         */
        fun onTranslate(
            sourceContent: String,
            targetContent: String,
            sourceLabel: String,
            targetLabel: String
        )
    }

    // Dialog layout resource
    override fun getLayoutId(): Int {
        return R.layout.dialog_language_picker
    }

    /**
     * setupWheels finds its views through requireView, so it needs the fragment's view to exist.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        this.setupWheels()
    }

    // Display name and language code pairs, with blank entries at both ends
    fun createLanguageList(): MutableList<LanguageEntry> {
        // The result has 22 entries: a blank at 0, auto at 1, nineteen languages at 2 to 20, and a
        // blank at 21.
        val list: MutableList<LanguageEntry> = ArrayList<LanguageEntry>()
        list.add(LanguageEntry("", ""))
        list.add(LanguageEntry("自动检测", "auto"))
        list.add(LanguageEntry("英语", "en"))
        list.add(LanguageEntry("中文", "zh"))
        list.add(LanguageEntry("日语", "jp"))
        list.add(LanguageEntry("韩语", "kor"))
        list.add(LanguageEntry("葡萄牙语", "pt"))
        list.add(LanguageEntry("法语", "fra"))
        list.add(LanguageEntry("德语", "de"))
        list.add(LanguageEntry("意大利语", "it"))
        list.add(LanguageEntry("西班牙", "spa"))
        list.add(LanguageEntry("俄语", "ru"))
        list.add(LanguageEntry("荷兰语", "nl"))
        list.add(LanguageEntry("马来语", "may"))
        list.add(LanguageEntry("瑞典语", "swe"))
        list.add(LanguageEntry("印尼语", "id"))
        list.add(LanguageEntry("波兰语", "pl"))
        list.add(LanguageEntry("罗马尼亚语", "rom"))
        list.add(LanguageEntry("土耳其语", "tr"))
        list.add(LanguageEntry("希腊语", "el"))
        list.add(LanguageEntry("匈牙利语", "hu"))
        list.add(LanguageEntry("", ""))
        return list
    }

    fun setupWheels() {
        // Fresh lists are created so that a repeated setup does not append a second copy of the
        // languages.
        this.sourceLanguages = ArrayList<LanguageEntry>()
        this.targetLanguages = ArrayList<LanguageEntry>()

        val languageList: MutableList<LanguageEntry> = this.createLanguageList()

        val sourceWheel = requireView().findViewById<WheelView>(R.id.ry_form)
        sourceWheel.setSelectedTextColor(sourceWheel.getResources().getColor(R.color.wheel_selected_text))
        // Both lists hold the same entry objects from languageList.
        this.sourceLanguages!!.addAll(languageList)
        sourceWheel.setItems(this.sourceLanguages!!)
        val targetWheel = requireView().findViewById<WheelView>(R.id.ry_to)
        targetWheel.setSelectedTextColor(targetWheel.getResources().getColor(R.color.wheel_selected_text))
        this.targetLanguages!!.addAll(languageList)
        // The target side has no auto-detect entry
        this.targetLanguages!!.removeAt(1)
        targetWheel.setItems(this.targetLanguages!!)
        // Restores the positions kept from an earlier pick. Each index points into that wheel's
        // own list.
        sourceWheel.setSelection(sourceIndex)
        targetWheel.setSelection(targetIndex)
        // Stores the index each wheel reports. Confirm reads these fields rather than querying the
        // wheels.
        requireView().findViewById<WheelView>(R.id.ry_form).setOnWheelViewListener { i, _ ->
            sourceIndex = i
        }
        requireView().findViewById<WheelView>(R.id.ry_to).setOnWheelViewListener { i, _ ->
            targetIndex = i
        }

        // Cancel and the down arrow only dismiss the dialog, and neither one calls the callback.
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener { this.dismiss() }
        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener { this.dismiss() }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The callback is optional. Without it, confirm only dismisses the dialog.
            if (this.callback != null && this.sourceLanguages.size > 0 && this.targetLanguages.size > 0) {
                // Both values for a side come from the same entry. For example, with both indices
                // at 3 the source gives the zh entry and the target gives the jp entry, because of
                // the removed auto entry.
                this.callback!!.onTranslate(
                    this.sourceLanguages.get(
                        this.sourceIndex
                    ).content,
                    this.targetLanguages.get(this.targetIndex).content,
                    this.sourceLanguages.get(this.sourceIndex).lable,
                    this.targetLanguages.get(this.targetIndex).lable
                )
            }

            // Dismisses the dialog whether or not a callback ran.
            this.dismiss()
        }
    }
}
