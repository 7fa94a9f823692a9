/*
 * Measures an ImageView so one side follows the layout size and the other is derived from a fixed
 * height-to-width ratio read from XML or, when no ratio is set, from the drawable's own
 * proportions. Only the attribute-set constructor reads ratio and prefer; the other constructors
 * keep ratio -1 and width priority.
 */
package com.megvii.livenesslib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.megvii.livenesslib.R

class AutoRatioImageview : ImageView {

    private var ratio: Float = -1f
    private var prefer: Int = 0// 0-width优先，1-height优先

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoRatioImageView)
        if (typedArray != null) {
            ratio = typedArray.getFloat(R.styleable.AutoRatioImageView_ratio, -1f)
            prefer = typedArray.getInt(R.styleable.AutoRatioImageView_prefer, 0)

        }

    }

    public constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A negative ratio means none was given. A 200x100 drawable with 400 pixels of width and
     * prefer 0 then measures 400x200. Without a drawable, the default ImageView measurement
     * applies.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val sizeW = View.MeasureSpec.getSize(widthMeasureSpec)
        val sizeH = View.MeasureSpec.getSize(heightMeasureSpec)
        if (ratio < 0) {
            val drawable = drawable
            if (drawable == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            } else {
                val widthWrapContent = drawable.intrinsicWidth
                val heightWrapContent = drawable.intrinsicHeight
                if (prefer == 0) {
                    setMeasuredDimension(sizeW, sizeW * heightWrapContent / widthWrapContent)
                } else {
                    setMeasuredDimension(sizeH * widthWrapContent / heightWrapContent, sizeH)
                }
            }
        } else {
            // ratio is height over width. Width 300 with ratio 0.5 gives 300x150, and with prefer
            // 1 a height of 150 gives a width of 150 / 0.5 = 300.
            if (prefer == 0) {
                setMeasuredDimension(sizeW, (sizeW * ratio).toInt())
            } else {
                setMeasuredDimension((sizeH / ratio).toInt(), sizeH)
            }
        }

    }
}
