package com.app.translate.camera

import android.widget.TextView
import com.altetor.mjsnxbsd.camera.LanguagePickerDialog
import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity
import com.zj.magnifier.moremultiple.R

internal class TranslateCallbackImpl(private val activity: PhotoTranslateActivity) : LanguagePickerDialog.TranslateCallback {
    /**
     * Stores the picked language codes and labels and shows the labels before
     * showCapturedResult runs, so it sees the new pair.
     */
    override fun onTranslate(sourceContent: String, targetContent: String, sourceLabel: String, targetLabel: String) {
        activity.fromLanguage = sourceContent
        activity.toLanguage = targetContent
        activity.fromLanguageName = sourceLabel
        activity.toLanguageName = targetLabel
        activity.findViewById<TextView>(R.id.tv_form).text = sourceLabel
        activity.findViewById<TextView>(R.id.tv_to).text = targetLabel
        activity.showCapturedResult()
    }
}
