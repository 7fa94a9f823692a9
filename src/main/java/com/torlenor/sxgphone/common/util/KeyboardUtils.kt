/*
 * Shows and hides the soft keyboard through the InputMethodManager, either for a given view or for
 * whatever holds focus in an activity.
 */
package com.torlenor.sxgphone.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import com.torlenor.sxgphone.common.BaseApplication

class KeyboardUtils {
    interface OnSoftInputChangedListener {
        fun onSoftInputChanged(height: Int)
    }

    companion object {
        private var softInputListener: OnSoftInputChangedListener? = null
        private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        fun showSoftInput(view: View) {
            val imm =
                BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The view is made focusable and focused first, since the input method is shown for
            // the focused view.
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }

        /**
         * 隐藏软键盘
         */
        fun hideKeyboard(activity: Activity) {
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            var view = activity.currentFocus
            // With nothing focused, a new View stands in, so view is never null when its window
            // token is read.
            if (view == null) {
                view = View(activity)
            }
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * 隐藏软键盘
         * @param view 指定view
         */
        fun hideKeyboard(view: View) {
            // Uses the application's input method service; only the view's window token picks
            // which window loses the keyboard.
            val imm = BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
