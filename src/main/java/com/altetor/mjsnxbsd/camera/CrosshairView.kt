/*
 * Draws a 3x3 grid overlay as thin anti-aliased stroked lines across the whole view. initPaint
 * builds one Paint that onDraw reuses on every draw, so paint must already be set before the view
 * is drawn.
 */
package com.altetor.mjsnxbsd.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zj.magnifier.moremultiple.R

class CrosshairView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflation from XML goes through this two-argument constructor, and this is where the
        // grid paint is created.
        initPaint(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var paint: Paint? = null


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw the two horizontal and two vertical lines of a 3x3 grid
        for (i in 1..2) {
            // f is 1/3 and then 2/3, so on a 300-pixel-high view the horizontal lines land at
            // y=100 and y=200.
            val f = i.toFloat() / 3.0f
            canvas.drawLine(0.0f, height * f, width * 1.0f, height * f, paint!!)
            canvas.drawLine(width * f, 0.0f, width * f, height * 1.0f, paint!!)
        }
    }
    fun initPaint(context: Context) {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 1.0f
        // Grid line color resource
        paint?.color = context.resources.getColor(R.color.crosshair)
    }
}
