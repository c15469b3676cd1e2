package com.altetor.mjsnxbsd.camera

import android.os.Bundle
import android.view.View

/**
 * Defaults for dialogs built on it. Subclasses override getLayoutId and initViews.
 */
open class BaseTranslateDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun getThemeResId(): Int {
        return 0
    }

    override fun getDimAmount(): Float {
        // 1f is the top of the 0 to 1 dim range.
        return 1f
    }
}
