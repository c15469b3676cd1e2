/*
 * Attaches click handling to a view that may be null. A null view is skipped; otherwise the view's
 * click listener calls the listener's onClick or the block and replaces any earlier click
 * listener. Every other method name forwards to the two bind overloads.
 */
package app.core.helper

import android.view.View

/**
 * Binds a click on a view to a one-method listener. The nested listener names other screens use
 * (Listener, ClickAction, OnClickCallback, ...) are the same listener.
 */
object ClickDelegate {

    interface OnClickListener {
        fun onClick()
    }

    interface Listener : OnClickListener
    interface ClickListener : OnClickListener
    interface Callback : OnClickListener
    interface Action : OnClickListener
    interface OnClick : OnClickListener
    interface ClickAction : OnClickListener
    interface OnClickCallback : OnClickListener
    interface ClickDelegate : OnClickListener
    /**
     * Implementers write only onSortClick; a click reaches it through this default onClick.
     */
    interface SortClickListener : OnClickListener {
        fun onSortClick()
        override fun onClick() = onSortClick()
    }

    /**
     * JvmStatic lets Java call ClickDelegate.bind directly, while the other names need the
     * object's INSTANCE.
     */
    @JvmStatic
    fun bind(view: View?, listener: OnClickListener) {
        view?.setOnClickListener { listener.onClick() }
    }

    @JvmStatic
    fun bind(view: View?, block: () -> Unit) {
        view?.setOnClickListener { block() }
    }

    fun bindClick(view: View?, listener: OnClickListener) = bind(view, listener)

    fun bindClick(view: View?, block: () -> Unit) = bind(view, block)

    fun setOnClickListener(view: View?, listener: OnClickListener) = bind(view, listener)

    fun setClickListener(view: View?, listener: OnClickListener) = bind(view, listener)

    fun setOnClick(view: View?, listener: OnClickListener) = bind(view, listener)

    fun invoke(view: View?, listener: OnClickListener) = bind(view, listener)
}
