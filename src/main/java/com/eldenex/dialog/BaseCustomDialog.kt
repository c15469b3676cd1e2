/*
 * Supplies default values for the BaseDialogFragment hooks (no view setup, title kept, not
 * cancelable, zero animation style and layout id, full dim), which subclasses override as needed.
 */
package com.eldenex.dialog

import android.os.Bundle
import android.view.View

open class BaseCustomDialog : BaseDialogFragment() {


    override fun setupView(view: View, savedInstanceState: Bundle?) {

    }

    override fun isNoTitle(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun getAnimStyle(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun getDimAmount(): Float {
        return 1f
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
