/*
 * A compound view that inflates a layout with an icon and a title and lays them out vertically and
 * centred. When it is created from XML, the styleable attributes set the initial image and label.
 * After that, the public setters change the title colour, the title text and its visibility, and
 * the icon.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.sxgphone.common.R

class MyLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        initView(context)

        // Views created in code pass null attrs, so the XML attributes are skipped; a missing
        // image attribute gives resource id 0.
        attrs?.run {
            val attrsArray =
                context.obtainStyledAttributes(attrs, R.styleable.MyLinearLayout)
            attrsArray?.run {
                findViewById<ImageView>(R.id.icon).setImageResource(
                    getResourceId(R.styleable.MyLinearLayout_mylinearlayout_image, 0)
                )
                findViewById<TextView>(R.id.title).text =
                    getString(R.styleable.MyLinearLayout_mylinearlayout_label)
                // Recycling releases the TypedArray once both attribute values have been read.
                recycle()
            }
        }
    }

    private fun initView(context: Context) {
        View.inflate(context, R.layout.common_widget_my_linearlayout, this)
        this.gravity = Gravity.CENTER
        this.orientation = VERTICAL
    }

    fun setTitleColor(color: Int) {
        findViewById<TextView>(R.id.title).setTextColor(color)
    }

    fun setTitle(titleStr : String) {
        // An empty title hides the TextView with GONE so it takes no space; any non-empty title
        // makes it visible again.
        if (titleStr.isNotEmpty()) {
            findViewById<TextView>(R.id.title).text = titleStr
            findViewById<TextView>(R.id.title).visibility = VISIBLE
        } else {
            findViewById<TextView>(R.id.title).visibility = GONE
        }
    }

    fun setIconImage(resId : Int) {
        findViewById<ImageView>(R.id.icon).setImageResource(resId)
    }
}
