/*
 * A progress dialog that the back key and outside taps cannot dismiss. It keeps its message in a
 * field and applies it only when show() installs its own layout. Both show and dismiss catch
 * exceptions and print their stack trace.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.widget.TextView
import com.torlenor.sxgphone.common.R

/**
 * 统一加载图效果
 */
class LoadingDialog(private val mContext: Context) : ProgressDialog(mContext, R.style.loading_dialog) {
    /**
     * Written by both message setters; it is read only in show(), so changes made while the dialog
     * is showing do not reach the visible text.
     */
    private var loadingMsg = ""

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setLoadingMessage(msg: String): LoadingDialog {
        loadingMsg = msg
        return this
    }

    /**
     * Overrides the ProgressDialog setter, so the base class never receives the text; it is only
     * stored for show().
     */
    override fun setMessage(msg: CharSequence) {
        loadingMsg = msg.toString()
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        if (mContext is Activity) {
            if (!mContext.isFinishing) {
                // A dialog that is already showing keeps its current layout and text.
                if (!isShowing) {
                    try {
                        super.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The custom layout is installed after super.show(), replacing the content
                    // ProgressDialog builds; the title is always the app name string.
                    setContentView(R.layout.common_loading_dialog)
                    val msgTV = findViewById<TextView>(R.id.dialog_msg)
                    msgTV.text = loadingMsg
                    val titleTV = findViewById<TextView>(R.id.dialog_title)
                    titleTV.text = context.getString(R.string.sxg_app_name)
                }
            }
        }
    }
}
