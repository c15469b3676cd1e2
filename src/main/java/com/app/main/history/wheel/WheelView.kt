/*
 * Draws a turntable of equal segments and spins it. The WheelConfig given to setConfig supplies
 * the labels, colours, pictures, speed and duration, and onDraw reads it on every frame. rotateTo
 * drives angle with a ValueAnimator and redraws on each update, and onDraw turns the whole canvas
 * by angle. The RotateListener gets each frame, the start and the final label. The label count
 * sets the segment count, so colours and pictures are matched to segments by index.
 */
package com.app.main.history.wheel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.core.share.listener.image.RotateListener

/**
 * Decision turntable: one segment per label (coloured, with its picture and text), segment 0 at the
 * top pointer. rotateTo(n) spins to segment n (1-based) and reports its label when it stops.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Plain settings holder. The number of full turns in a spin is turnsPerSecond × seconds, and a
     * radiusDp of 0 or less lets the wheel fill the view.
     */
    class WheelConfig {
        var colors: Array<Int> = arrayOf()
        var labelTexts: Array<String> = arrayOf()
        var pictures: MutableList<Bitmap> = mutableListOf()
        var turnsPerSecond = 1
        var seconds = 5
        var radiusDp = 0
        var labelColor = 0
        var labelSize = 0
        var centered = false

        fun setSegmentColors(colors: Array<Int>) { this.colors = colors }
        fun setLabels(labels: Array<String>) { labelTexts = labels }
        fun setBitmaps(bitmaps: MutableList<Bitmap>) { pictures = bitmaps }
        fun setSpeed(speed: Int) { turnsPerSecond = speed }
        fun setDuration(duration: Int) { seconds = duration }
        fun setRadius(radius: Int) { radiusDp = radius }
        fun setTextColor(color: Int) { labelColor = color }
        fun setTextSize(size: Int) { labelSize = size }
        fun setCenterText() { centered = true }
    }

    companion object {
        /** Turns the i-th of n pictures by i/n of a circle, so each faces out of its segment. */
        fun rotateBitmaps(bitmaps: MutableList<Bitmap>): MutableList<Bitmap> {
            val result = mutableListOf<Bitmap>()
            for ((i, bitmap) in bitmaps.withIndex()) {
                val matrix = Matrix()
                // Four pictures are turned by 0, 90, 180 and 270 degrees, and each turned copy is
                // a new filtered bitmap.
                matrix.postRotate(360f * i / bitmaps.size)
                result.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
            }
            return result
        }
    }

    private var config: WheelConfig? = null
    private var listener: RotateListener? = null
    private var angle = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    fun setConfig(config: WheelConfig?) {
        this.config = config
        // Redraws at once; a null config, or one with no labels, draws nothing.
        invalidate()
    }

    fun setRotateListener(listener: RotateListener) {
        this.listener = listener
    }

    /** Spins speed × duration full turns and stops with segment [index] (1-based) under the pointer. */
    fun rotateTo(index: Int) {
        val cfg = config ?: return
        val count = cfg.labelTexts.size
        // A call with no labels, or one made while a spin is still running, is ignored.
        if (count == 0 || animator?.isRunning == true) return
        val sweep = 360f / count
        val turns = cfg.turnsPerSecond * cfg.seconds
        // After a finished spin angle is already below 360, so a new spin starts where the wheel
        // rests.
        val start = angle % 360f
        // onDraw puts segment i at i × sweep clockwise from the top, so turning the canvas by 360
        // − (index−1) × sweep brings segment index−1 back to the top. With 4 labels, speed 1 and 5
        // seconds, rotateTo(3) gives 5 × 360 + 180 = 1980 degrees, and rotateTo(1) gives exactly
        // 1800.
        val target = turns * 360f + (360f - (index - 1) * sweep) % 360f
        animator = ValueAnimator.ofFloat(start, target).apply {
            // The spin lasts seconds × 1000 ms and slows towards its end, so speed only sets how
            // many turns are packed into that time.
            duration = cfg.seconds * 1000L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                listener?.animate(it)
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    listener?.remove(turns)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Keeps only the resting position, for example 1980 becomes 180, and the next
                    // spin starts from there.
                    angle = target % 360f
                    // Reports the label of the segment now under the pointer, together with the
                    // turn count.
                    listener?.setItem(turns, cfg.labelTexts[index - 1])
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cfg = config ?: return
        val count = cfg.labelTexts.size
        if (count == 0) return
        val cx = width / 2f
        val cy = height / 2f
        val wanted = cfg.radiusDp * resources.displayMetrics.density
        // The configured radius in pixels, capped at half the smaller side: radiusDp 150 at
        // density 2 wants 300 px, but a 400 × 600 view allows only 200.
        val radius = if (wanted > 0) minOf(wanted, minOf(cx, cy)) else minOf(cx, cy)
        val sweep = 360f / count
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        textPaint.color = cfg.labelColor
        textPaint.textSize = cfg.labelSize.toFloat()
        textPaint.textAlign = if (cfg.centered) Paint.Align.CENTER else Paint.Align.LEFT
        canvas.save()
        // Rotating the canvas once turns every segment, picture and label together; the matching
        // restore comes after the loop.
        canvas.rotate(angle, cx, cy)
        for (i in 0 until count) {
            // Segment i is centred i segments clockwise from the top.
            paint.color = cfg.colors.getOrElse(i % maxOf(cfg.colors.size, 1)) { 0xFFFFFFFF.toInt() }
            // Arc angles count clockwise from 3 o'clock, so -90 is the top, and each arc starts
            // half a sweep before its centre.
            canvas.drawArc(oval, -90f - sweep / 2 + i * sweep, sweep, true, paint)
            canvas.save()
            // Picture and label are drawn as if at the top, and this rotation carries them to
            // segment i's centre.
            canvas.rotate(i * sweep, cx, cy)
            cfg.pictures.getOrNull(i)?.let {
                val size = radius / 4
                // The picture is a square a quarter of the radius wide, centred 0.55 radius above
                // the centre; the label's baseline sits 0.8 radius above it.
                canvas.drawBitmap(it, null, RectF(cx - size / 2, cy - radius * 0.55f - size / 2, cx + size / 2, cy - radius * 0.55f + size / 2), null)
            }
            canvas.drawText(cfg.labelTexts[i], cx, cy - radius * 0.8f, textPaint)
            canvas.restore()
        }
        canvas.restore()
    }
}
