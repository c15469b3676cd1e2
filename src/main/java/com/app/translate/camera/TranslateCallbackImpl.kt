package com.app.translate.camera

import android.widget.TextView
import com.altetor.mjsnxbsd.camera.LanguagePickerDialog
import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity
import com.zj.magnifier.moremultiple.R

internal class TranslateCallbackImpl(private val activity: PhotoTranslateActivity) : LanguagePickerDialog.TranslateCallback {
    /**
     * Stores the picked language codes and labels and shows the labels before
     * showTranslationResult runs, so it sees the new pair.
     */
    override fun onTranslate(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
        activity.fromLanguage = mfrom
        activity.toLanguage = mto
        activity.fromLanguageName = mfromTxt
        activity.toLanguageName = mtoTxt
        activity.findViewById<TextView>(R.id.tv_form).text = mfromTxt
        activity.findViewById<TextView>(R.id.tv_to).text = mtoTxt
        activity.showCapturedResult()
    }
}
