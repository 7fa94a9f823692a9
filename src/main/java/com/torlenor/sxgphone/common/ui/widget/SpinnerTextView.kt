/*
 * A compound row showing a title, a value, and an arrow, inflated into this LinearLayout and
 * configured from XML attributes for title, value, horizontal padding, and divider. setCanSelect
 * switches clickability, arrow visibility, and text colors together. The value is exposed both as
 * a property and through explicit methods, all of which go through the value TextView.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.util.getTextString

class SpinnerTextView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(mContext, attrs, defStyle) {
    
    private var initialized = false
    

    init {
        initialized = true
        // Passing this as the parent attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(mContext).inflate(R.layout.common_widget_spinner_textview, this)

        // Without attributes, title, value, padding, and divider keep whatever the layout file
        // defines.
        if (attrs != null) {
            val typedArr = mContext.obtainStyledAttributes(attrs, R.styleable.SpinnerTextView)
            setTitle(typedArr.getString(R.styleable.SpinnerTextView_spinner_title))
            setValue(typedArr.getString(R.styleable.SpinnerTextView_spinner_value))

            // Falls back to activity_horizontal_margin when the attribute is absent; the padding
            // applies to the left and right only.
            val padding = typedArr.getDimensionPixelSize(R.styleable.SpinnerTextView_spinner_horizontal_padding,
                    mContext.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin))
            val infoRow = findViewById(R.id.info_row_layout) as LinearLayout
            infoRow.setPadding(padding, 0, padding, 0)

            // The divider is shown unless the attribute explicitly sets it to false.
            val showDivider = typedArr.getBoolean(R.styleable.SpinnerTextView_spinner_show_divider, true)
            // Recycled after the last attribute read; the divider lookup below no longer needs the
            // array.
            typedArr.recycle()
            val dividerLine = findViewById<View>(R.id.divider_line)
            dividerLine.visibility = if (showDivider) View.VISIBLE else View.GONE
        }
    }

    fun setCanSelect(canSelect: Boolean) {
        isClickable = canSelect
        findViewById<View>(R.id.spinner_arrow).visibility = if (canSelect) View.VISIBLE else View.GONE
        // Title and value share one color pair, darker when selectable and lighter when not.
        findViewById<TextView>(R.id.spinner_value).setTextColor(ContextCompat.getColor(mContext, if (canSelect) R.color.color_333 else R.color.color_666))
        findViewById<TextView>(R.id.spinner_title).setTextColor(ContextCompat.getColor(mContext, if (canSelect) R.color.color_333 else R.color.color_666))
    }

    fun setTitle(title: String?) {
        val title_tv = findViewById(R.id.spinner_title) as TextView
        title_tv.text = title
    }

    fun setTitle(strId: Int) {
        val title_tv = findViewById(R.id.spinner_title) as TextView
        title_tv.setText(strId)
    }

    /**
     * The JVM name value avoids clashing with the explicit getValue/setValue methods, which have
     * the same JVM signatures.
     */
    var value: String?
        @JvmName("value") get() = getValue()
        @JvmName("value") set(value) = setValue(value)

    fun getValue(): String {
        val value_tv = findViewById(R.id.spinner_value) as TextView
        return value_tv.getTextString()
    }

    fun setValue(value: String?) {
        val value_tv = findViewById(R.id.spinner_value) as TextView
        // A null value clears the text.
        value_tv.text = value
    }
}
