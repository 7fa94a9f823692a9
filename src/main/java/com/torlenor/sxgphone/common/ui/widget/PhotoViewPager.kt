package com.torlenor.sxgphone.common.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

// Swallows the "pointerIndex out of range" IllegalArgumentException that multi-touch zoom in a page can throw.
class PhotoViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
            try { super.onInterceptTouchEvent(ev) } catch (e: IllegalArgumentException) { false }

    override fun onTouchEvent(ev: MotionEvent): Boolean =
            try { super.onTouchEvent(ev) } catch (e: IllegalArgumentException) { false }
}
