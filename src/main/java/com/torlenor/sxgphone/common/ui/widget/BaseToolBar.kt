/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout and keeping references
 * to its back image, centre title, right text button and right icon. Each setter returns the same
 * toolbar, so calls can be chained.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torlenor.sxgphone.common.R

class BaseToolBar(private val mContext: Context, attrs: AttributeSet?) : RelativeLayout(mContext, attrs) {

    private val centerTitle: TextView
    val backImg: ImageView
    val rightBtn: TextView
    val rightImg: ImageView

    constructor(context: Context) : this(context, null)

    init {
        // Passing this as the root attaches the inflated views directly under the toolbar, so the
        // lookups below search its own children.
        val v = LayoutInflater.from(mContext).inflate(R.layout.common_layout_toolbar, this)
        centerTitle = v.findViewById(R.id.center_title)
        backImg = v.findViewById(R.id.title_back)
        rightBtn = v.findViewById(R.id.title_right_btn)
        rightImg = v.findViewById(R.id.title_right_icon)
        // Runs after backImg is assigned, so a toolbar that never gets its own listener still has
        // a working back action.
        setBackClickListener(null)
    }

    fun setTitle(textId: Int): BaseToolBar {
        centerTitle.setText(textId)
        return this
    }

    fun setTitle(titleTxt: String): BaseToolBar {
        // A null or empty string leaves the previous title unchanged rather than clearing it.
        if (!TextUtils.isEmpty(titleTxt)) centerTitle.text = titleTxt
        return this
    }

    fun setRightIcon(resId: Int): BaseToolBar {
        // Passing 0 or a negative id hides the icon.
        if (resId > 0) {
            rightImg.visibility = View.VISIBLE
            rightImg.setImageResource(resId)
        } else rightImg.visibility = View.GONE
        return this
    }

    /**
     * 未传入监听时，点击返回键关闭所在的Activity
     */
    fun setBackClickListener(listener: OnClickListener?): BaseToolBar {
        listener?.let {
            backImg.setOnClickListener(it)
        }
                ?: backImg.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View?) {
                        val activity = mContext as? Activity
                        activity?.finish()
                    }
                })
        return this
    }

    fun setRightBtnTextSize(size: Float): BaseToolBar {
        // The size is read as scaled pixels, so it follows the user's font scale setting.
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        return this
    }
}
