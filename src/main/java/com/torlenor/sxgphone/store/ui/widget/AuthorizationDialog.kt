/*
 * Shows the authorization image layout in a dialog with the given theme, and closes it on a tap
 * outside.
 */
package com.torlenor.sxgphone.store.ui.widget

import android.app.Dialog
import android.content.Context
import com.torlenor.sxgphone.store.R

/**
 * 授权图片弹窗
 */
class AuthorizationDialog(context: Context,themeResId: Int = R.style.templetDialog): Dialog(context,themeResId) {
    init {
        setContentView(R.layout.common_dialog_authorization_layout)
        setCanceledOnTouchOutside(true)
    }
}
