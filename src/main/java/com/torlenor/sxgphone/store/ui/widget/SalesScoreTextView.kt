/*
 * A compound view that inflates a title-and-value layout into itself. It fills the two text views
 * from the title and value XML attributes, and setTitle and setValue can replace them later.
 */
package com.torlenor.sxgphone.store.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.sxgphone.store.R

/**
 * 销售积分标题与数值展示控件
 */
class SalesScoreTextView(context: Context, set: AttributeSet?) : LinearLayout(context,set) {

    init {
        LayoutInflater.from(context).inflate(R.layout.store_widget_sales_score_layout,this)
        //处理xml文件中自定属性
        set?.let { val ta = context.obtainStyledAttributes(it,R.styleable.SalesScoreTextView)
            // getString returns null when the attribute is absent, which leaves that text empty.
            findViewById<TextView>(R.id.salescore_textview_title).text = ta.getString(R.styleable.SalesScoreTextView_title)
            findViewById<TextView>(R.id.salescore_textview_value).text = ta.getString(R.styleable.SalesScoreTextView_value)
            // Recycling hands the TypedArray back to the system, so it must not be read after
            // this.
            ta.recycle()
        }
    }
    /**
     * Constructor for code-only use; with no attribute set, both texts stay as the layout defines
     * them.
     */
    constructor(context: Context):this(context,null)

    /**
     * 设置标题内容
     */
    fun setTitle(titleStr:String){
        findViewById<TextView>(R.id.salescore_textview_title).text = titleStr
    }

    /**
     * 设置数值内容
     */
    fun setValue(valueStr:String){
        findViewById<TextView>(R.id.salescore_textview_value).text = valueStr
    }
}
