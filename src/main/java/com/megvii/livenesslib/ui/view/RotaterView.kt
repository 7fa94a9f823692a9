/*
 * Draws a progress arc in a settable colour inside a square fitted to the smaller available side.
 * The stroke width and arc bounds are fixed during measurement and reused on every draw.
 */
package com.megvii.livenesslib.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RotaterView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var strokeWidth = -1
    private val max = 100
    var progress = 10
        set(progress) {
            field = progress
            invalidate()
        }

    private var colour = -0x10000
    private val paint = Paint()
    private val arcBounds = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val size = if (width > height) height else width
        setMeasuredDimension(size, size)
        // The stroke is a sixtieth of the side, computed in integer steps: 600 pixels give 10. The
        // arc bounds are inset by that amount on each side.
        strokeWidth = size / 2 / 30
        arcBounds.set(strokeWidth.toFloat(), strokeWidth.toFloat(),
                (size - strokeWidth).toFloat(),
                (size - strokeWidth).toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth.toFloat()
        paint.color = colour
        paint.style = Paint.Style.STROKE
        // The default progress of 10 out of 100 draws a 36-degree arc clockwise from the top.
        canvas.drawArc(arcBounds, -90f, 360 * (progress.toFloat() / max), false, paint)
        paint.reset()
    }

    /**
     * The new colour appears on the next draw. Unlike the progress setter, this one does not call
     * invalidate.
     */
    fun setColour(colour: Int) {
        this.colour = colour
    }

}
