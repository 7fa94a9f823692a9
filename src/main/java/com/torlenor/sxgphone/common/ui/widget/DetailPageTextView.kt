/*
 * Builds a compound row from an inflated layout that holds a label, a value text and a divider,
 * and fills them from XML attributes when the view is inflated from a layout. The constructor
 * reads the styled attributes once, applies them to the child views and recycles the typed array.
 * After that, callers change the label and value through the setters, and the value property
 * routes to getValue and setValue. setValueTextColor returns the view itself so calls can be
 * chained.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.support.annotation.ColorRes
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.util.getColor
import com.torlenor.sxgphone.common.util.getDrawable
import com.torlenor.sxgphone.common.util.getTextString
import kotlinx.android.synthetic.main.common_widget_detailpage_textview.view.*

class DetailPageTextView @JvmOverloads constructor(
        private val mContext: Context,

        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : LinearLayout(mContext, attrs, defStyle) {
    init {
        // Inflating with this as root attaches the layout's children directly to this view, so
        // detailLabel, detailValue and detail_layout resolve only after this line.
        LayoutInflater.from(mContext).inflate(R.layout.common_widget_detailpage_textview, this)

        if (attrs != null) {
            val ta = mContext.obtainStyledAttributes(attrs, R.styleable.DetailPageTextView);
            detailLabel.text = ta.getString(R.styleable.DetailPageTextView_detail_title)
            // -1 means the attribute was not set; otherwise the drawable is sized to its minimum
            // size, because setCompoundDrawables draws nothing without bounds.
            val labelDrawableResId = ta.getResourceId(R.styleable.DetailPageTextView_detail_drawable_left, -1)
            if (labelDrawableResId != -1) {
                val labelDrawable = getDrawable(mContext, labelDrawableResId)
                if (labelDrawable != null) {
                    labelDrawable.setBounds(0, 0, labelDrawable.minimumWidth, labelDrawable.minimumHeight)
                    val drawables = detailLabel.compoundDrawables
                    detailLabel.compoundDrawablePadding = mContext.resources.getDimensionPixelSize(R.dimen.px_16)
                    // Only the left slot is replaced; any top, right or bottom drawables already
                    // on the label are kept.
                    detailLabel.setCompoundDrawables(labelDrawable, drawables[1], drawables[2], drawables[3])
                }
            }
            detailValue.text = ta.getString(R.styleable.DetailPageTextView_detail_value)
            // The divider shows unless the attribute is explicitly false.
            detailDivider.visibility = if (ta.getBoolean(R.styleable.DetailPageTextView_detail_showDivider, true)) View.VISIBLE else View.GONE
            // Falls back to the activity_horizontal_margin dimension when no padding attribute is
            // given; the vertical padding is always set to 0.
            val paddingHorizontal = ta.getDimensionPixelSize(R.styleable.DetailPageTextView_detail_horizontal_padding,
                    mContext.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin))
            ta.recycle()

            // Padding is applied only on this attribute path, so a view built in code without
            // attributes keeps the layout's own padding.
            detail_layout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        }
    }

    fun setLabel(labelId: Int) {
        detailLabel.setText(labelId)
    }

    fun setLabel(label: String) {
        detailLabel.text = label
    }

    var value: String?
        @JvmName("value") get() = getValue()
        @JvmName("value") set(value) = setValue(value)

    fun getValue(): String {
        return getTextString(detailValue)
    }

    fun setValue(value: String?) {
        detailValue.text = value
    }

    fun setValueTextColor(@ColorRes resId: Int): DetailPageTextView {
        detailValue.setTextColor(getColor(mContext, resId))
        return this
    }
}
