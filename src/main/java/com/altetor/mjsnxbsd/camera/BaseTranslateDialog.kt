/*
 * Lets subclasses style a dialog fragment by overriding open methods for the layout id, theme, dim
 * amount and full-screen flag. onCreate and onStart read these methods to style the dialog and its
 * window.
 */
package com.altetor.mjsnxbsd.camera

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

open class BaseTranslateDialog : BaseDialogFragment() {

    /**
     * The default of 0 is handed straight to layoutId, so a subclass is expected to override it.
     */
    open fun getLayoutId(): Int {
        return 0
    }

    override fun layoutId(): Int = getLayoutId()

    override fun hasNoTitle(): Boolean = false

    override fun enterAnimationRes(): Int = 0

    override fun dialogWidthRatio(): Float = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme id of 0 is treated as no theme, and setStyle is skipped.
        if (getThemeResId() != 0) {
            setStyle(DialogFragment.STYLE_NORMAL, getThemeResId())
        }
    }

    override fun onStart() {
        super.onStart()
        // Without a dialog or window there is nothing to style, so the method returns early.
        val window = dialog?.window ?: return
        // The default of 1f fully darkens whatever lies behind the dialog.
        window.setDimAmount(getDimAmount())
        if (isFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * The dialog is never cancelable, so it closes only through an explicit dismiss.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    open fun isFullScreen(): Boolean {
        return false
    }

    open fun getThemeResId(): Int {
        return 0
    }

    open fun getDimAmount(): Float {
        return 1f
    }
}
