/*
 * Builds a centered message dialog that the back key and outside taps cannot dismiss. Its width is
 * the screen width minus a fixed dimension inset. Callers fill it through chained title and
 * message setters, and through button setters that make the matching views visible. show()
 * displays it only while the context is an Activity that is not finishing.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.torlenor.sxgphone.common.R
import kotlinx.android.synthetic.main.common_widget_layout_common_dialog.*

class CommonDialog(private val mContext: Context, themeResId: Int = R.style.common_dialog) : Dialog(mContext, themeResId) {

    init {
        // The window is configured once, at construction, so every setter below works on an
        // already sized dialog.
        setupWindow()
    }

    private fun setupWindow() {
        // The layout is inflated with no parent, so its root takes the layout params passed to
        // setContentView below.
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.common_widget_layout_common_dialog, null)
        // set the dialog layout params
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(contentView!!, layoutParams)

        // set the dialog width
        val width = computeWidth(mContext)

        // set the position and size of the dialog window
        val dialogWindow = window!!
        // The window width computed above overrides the content's MATCH_PARENT; y = 0 keeps the
        // centered gravity without any vertical shift.
        val lp = dialogWindow.attributes
        dialogWindow.setGravity(Gravity.CENTER)
        lp.y = 0
        lp.width = width
        // The attributes object must be assigned back for the new width and offset to take effect.
        dialogWindow.attributes = lp

        // set some special para for this dialog
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    // compute the width of the dialog window
    private fun computeWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        val d = wm.defaultDisplay
        d.getMetrics(metrics)
        // The dimension is read as a truncated pixel offset; for example, a 1080-pixel-wide screen
        // and a 100-pixel offset give a 980-pixel dialog.
        return metrics.widthPixels - context.resources.getDimensionPixelOffset(R.dimen.px_160)
    }

    // An empty message leaves the message view's current text and visibility as they were; returns
    // this for chaining.
    fun setMessage(msg: String): CommonDialog {
        if (!TextUtils.isEmpty(msg)) {
            msgTV!!.visibility = View.VISIBLE
            msgTV!!.text = msg
        }
        return this
    }

    // Unlike setMessage, an empty title hides both the title and its divider.
    fun setDialogTitle(title: String): CommonDialog {
        if (!TextUtils.isEmpty(title)) {
            textTitle!!.visibility = View.VISIBLE
            titleDivider!!.visibility = View.VISIBLE
            textTitle!!.text = title
        } else {
            textTitle!!.visibility = View.GONE
            titleDivider!!.visibility = View.GONE
        }
        return this
    }

    // An empty label leaves the button untouched and registers no listener; this setter returns
    // nothing, so it cannot be chained.
    fun setPositiveButton(btnText: String, listener: View.OnClickListener) {
        if (!TextUtils.isEmpty(btnText)) {
            with(positiveBtn) {
                text = btnText
                setOnClickListener(listener)
                visibility = View.VISIBLE
            }
        }
    }

    // Also reveals the divider that separates this button from the positive one.
    fun setNegativeButton(btnText: String, listener: View.OnClickListener) {
        if (!TextUtils.isEmpty(btnText)) {
            btnDivider.visibility = View.VISIBLE
            with(negativeBtn) {
                text = btnText
                setOnClickListener(listener)
                visibility = View.VISIBLE
            }
        }
    }

    fun addCancelButton() {
        val cancelText = mContext.getString(R.string.cancel)
        // cancel() closes the dialog even though back-key cancelling is disabled in setupWindow.
        setNegativeButton(cancelText, View.OnClickListener { cancel() })
    }

    // A context that is not an Activity makes this a no-op.
    override fun show() { // just show the dialog while the context has not been finished
        if (mContext is Activity) {
            if (!mContext.isFinishing) {
                super.show()
            }
        }
    }


}
