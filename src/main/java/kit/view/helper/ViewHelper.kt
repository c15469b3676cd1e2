/*
 * Helper object that forwards a colour value to TextView.setTextColor.
 */
package kit.view.helper

import android.widget.TextView

object ViewHelper {
    /** Sets a TextView's text colour (a colour value). */
    fun setTextColor(view: TextView, color: Int) = view.setTextColor(color)
}
