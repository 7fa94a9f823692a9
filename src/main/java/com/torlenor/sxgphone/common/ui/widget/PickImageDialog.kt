/*
 * A bottom sheet offering album, camera, and cancel choices. It spans the screen width, slides in
 * with a bottom animation, and closes on the back key or an outside tap. Clicks go to the hosting
 * BaseActivity's presenter pickImageHelper, and each choice cancels the dialog afterward.
 * cameraOnly picks between the helper's two camera methods and is read at click time.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.ScreenUtil

class PickImageDialog(private val mContext: Context, themeResId: Int = R.style.common_dialog) : Dialog(mContext, themeResId), View.OnClickListener {
    
    /**
     * Read only in onClick, so it can be changed at any point before the user taps the camera
     * option.
     */
    private var cameraOnly = false

    init {
        setupViews()
    }

    fun setCameraOnly(cameraOnly: Boolean) {
        this.cameraOnly = cameraOnly
    }

    private fun setupViews() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.common_layout_pickimg_dlg, null)
        // The minimum width forces the sheet to the full screen width regardless of the theme's
        // default dialog width.
        contentView.minimumWidth = ScreenUtil.getScreenWidth(mContext)
        setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // set some special para for this dialog
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // LEFT | BOTTOM gravity with x and y at 0 pins the window to the bottom-left corner, so
        // with full width it sits flush along the bottom edge.
        window.setGravity(Gravity.LEFT or Gravity.BOTTOM)
        val lp = window.attributes
        lp.x = 0 // left
        lp.y = 0 // bottom

        // Assigning the attributes back applies the zero offsets.
        window.attributes = lp
        window.setWindowAnimations(R.style.BottomDialogAnimation)

        findViewById<View>(R.id.pickImgFromAlbum).setOnClickListener(this)
        findViewById<View>(R.id.pickImgByCamera).setOnClickListener(this)
        findViewById<View>(R.id.pickImgCancel).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // When the context is not a BaseActivity, every click, including cancel, does nothing.
        if (mContext is BaseActivity) {
            val helper = mContext.basePresenter.pickImageHelper
            val viewId = view.id
            if (viewId == R.id.pickImgCancel) {
                cancel()
            } else if (viewId == R.id.pickImgFromAlbum) {
                helper.pickFromGallery()
                cancel()
            } else if (viewId == R.id.pickImgByCamera) {
                if (cameraOnly) {
                    helper.takeCustomPhoto()
                } else {
                    helper.takePhoto()
                }
                cancel()
            }
        }
    }


    /**
     * A context that is not an unfinished Activity makes this a no-op.
     */
    override fun show() {
        if (mContext is Activity) {
            if (!mContext.isFinishing) {
                super.show()
            }
        }
    }


}
