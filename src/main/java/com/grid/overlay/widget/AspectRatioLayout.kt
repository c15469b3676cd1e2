/*
 * ConstraintLayout that hands corner and background drawing to a RoundViewDelegate, and measures
 * itself as a square when the delegate reports clipping.
 */
package com.grid.overlay.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.widget.round.RoundViewDelegate

class AspectRatioLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    ConstraintLayout(context, attrs, defStyleAttr) {
    val delegate = RoundViewDelegate(this,context, attrs)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (delegate.isSelectable()) {
            // A radius of half the height gives fully rounded ends, e.g. a height of 80 gives a
            // radius of 40.
            delegate.setCornerRadius(this.height / 2)
        } else {
            delegate.updateBackground()
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Normal measuring applies without clipping or before a first layout gives a nonzero size.
        if (!delegate.isClipped() || width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Both sides become the larger current side, ignoring incoming specs, e.g. 200x120 becomes
        // 200x200.
        val newSpec = MeasureSpec.makeMeasureSpec(Math.max(this.width, this.height), MeasureSpec.EXACTLY)
        super.onMeasure(newSpec, newSpec)
    }
}
