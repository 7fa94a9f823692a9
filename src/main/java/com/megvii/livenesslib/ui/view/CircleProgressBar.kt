/*
 * Draws a square progress ring: a black full circle, with an arc on top that starts at twelve
 * o'clock and runs clockwise, its sweep being progress over max. onMeasure fits the square to the
 * smaller available side and splits it into stroke and radius in a 20:75 proportion. onDraw then
 * uses those values for both the circle and the arc.
 */
package com.megvii.livenesslib.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

class CircleProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var strokeWidth = strokeFactor
    private var radius = radiusFactor
    var max = 100
    var progress = 100
        set(progress) {
            field = progress
            invalidate()
        }

    private val paint = Paint()
    private val arcBounds = RectF()
    private val textPaint = TextPaint()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val size = if (width > height) height else width
        try {
            // This is integer maths. A 190-pixel square gives a stroke of 20*190/95/2 = 20 and a
            // radius of 75*190/95/2 = 75, so the circle centre at stroke plus radius, 95, lies in
            // the middle. Any exception here falls back to a 1-pixel stroke and radius.
            strokeWidth = strokeFactor * size / (strokeFactor + radiusFactor) / 2
            radius = radiusFactor * size / (strokeFactor + radiusFactor) / 2
        } catch (e: Exception) {
            strokeWidth = 1
            radius = 1
        }

        setMeasuredDimension(size, size)
    }

    internal var sweepGradient = SweepGradient(
            (width / 2).toFloat(),
            (height / 2).toFloat(),
            intArrayOf(-0x16572, -0xc02e1c, -0x236972), null)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.isAntiAlias = true
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.color = -0x1000000
        paint.strokeWidth = strokeWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas.drawCircle((strokeWidth + radius).toFloat(), (strokeWidth + radius).toFloat(), radius.toFloat(), paint)
        paint.color = -0xc02e1c
        // These bounds match the circle drawn above exactly, so the arc lies on top of the black
        // ring.
        arcBounds.set(strokeWidth.toFloat(),
                strokeWidth.toFloat(),
                (radius * 2 + strokeWidth).toFloat(),
                (radius * 2 + strokeWidth).toFloat())
        // With progress 25 and max 100 the arc sweeps 90 degrees. Assigning progress redraws the
        // view through invalidate.
        canvas.drawArc(arcBounds, -90f, 360 * (progress.toFloat() / max), false, paint)
        paint.reset()
    }

    companion object {
        private var strokeFactor = 20
        private var radiusFactor = 75
    }
}
