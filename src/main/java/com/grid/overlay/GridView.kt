/*
 * Custom view that draws a rule-of-thirds overlay: two horizontal and two vertical lines at one
 * third and two thirds of its size. Every constructor calls initPaint, so paint is set before
 * onDraw force-unwraps it.
 */
package com.grid.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zj.magnifier.moremultiple.R

class GridView: View {
    constructor(context:Context):super(context){
        initPaint(context)
    }

    var paint: Paint? = null
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val viewHeight = height
        val viewWidth = width
        // Grid lines at one third and two thirds of each side
        var ratio = 1f / 3
        repeat(2) {
            canvas?.drawLine(0f, ratio * viewHeight, viewWidth * 1.0f, ratio * viewHeight, paint!!)
            canvas?.drawLine(viewWidth * ratio, 0f, viewWidth * ratio, viewHeight * 1.0f, paint!!)
            // The second repeat pass uses two thirds; e.g. a 300 px high view gets horizontal
            // lines at y 100 and 200.
            ratio = 2f / 3
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?):super(context, attributeSet){
        initPaint(context)
    }
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr:Int):super(context, attributeSet, defStyleAttr){
        initPaint(context)

    }

    fun initPaint(context: Context){
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE // 设置内空
        paint?.strokeWidth = 1.0f // 边缘宽度
        // The result is a thin anti-aliased outline in the default_white color resource.
        paint?.color = context.resources.getColor(R.color.default_white) // 轮廓颜色
    }
}
