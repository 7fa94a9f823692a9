/*
 * A text view that always reports itself as focused, so marquee scrolling keeps running without
 * real focus.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class AlwaysMarqueeTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Marquee text only scrolls while the view is focused or selected.
     */
    override fun isFocused(): Boolean {
        return true
    }
}
