/*
 * Click listener that cancels the dialog passed to it; the clicked view is ignored.
 */
package com.torlenor.sxgphone.ui

import android.view.View

import com.torlenor.sxgphone.common.ui.widget.CommonDialog

class MainActivityNoticeCancelListener(private val dialog: CommonDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
