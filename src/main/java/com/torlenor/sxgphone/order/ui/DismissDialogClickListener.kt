/*
 * Click listener for a dialog's cancel button. It cancels the given CommonDialog and does nothing
 * else.
 */
package com.torlenor.sxgphone.order.ui

import android.view.View
import com.torlenor.sxgphone.common.ui.widget.CommonDialog

/**
 * 取消按钮：关闭对话框
 */
internal class DismissDialogClickListener
(private val dialog: CommonDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.cancel()
    }
}
