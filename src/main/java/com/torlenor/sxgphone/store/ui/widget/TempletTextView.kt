/*
 * A link-styled text view that reacts to a tap in one of three ways. It hands the click to a
 * TvTempletClick if the caller set one. Otherwise it shows the authorization image dialog, or it
 * saves the authorization image to the gallery once storage permission is granted. Which of the
 * last two happens depends on showDlg, which comes from the showDlg XML attribute and is checked
 * on each click.
 */
package com.torlenor.sxgphone.store.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.RxPermissionUtil
import com.torlenor.sxgphone.common.util.ScannerUtils
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.store.R

class TempletTextView @JvmOverloads constructor(context: Context, set: AttributeSet? = null,defStyle:Int = 0) : LinearLayout(context,set,defStyle)  {
    var mTvTempletClick:TvTempletClick?=null
    /**
     * Built once per view at construction, so every click shows the same dialog instance again.
     */
    private val authDialog = AuthorizationDialog(context)
    var showDlg = false
    init {
        LayoutInflater.from(context).inflate(R.layout.common_widget_templet_textview,this)
        //处理xml文件中自定属性
        set?.let { val ta = context.obtainStyledAttributes(it,R.styleable.TempletTextView)
            showDlg = ta.getBoolean(R.styleable.TempletTextView_showDlg,false)
            ta.recycle()
        }
        findViewById<TextView>(R.id.tv_templet_link).run{
            val textpaint= paint
            // Assigning flags replaces every other paint flag, so anti-aliasing is turned back on
            // right after.
            textpaint.flags = Paint.UNDERLINE_TEXT_FLAG
            textpaint.isAntiAlias = true
            setOnClick {
                if (mTvTempletClick != null) {
                    mTvTempletClick!!.onTvTempletClick(it)
                } else {
                    if (showDlg) {
                        //判断activity是否还存在
                        if (context is BaseActivity && ! context.isFinishing) {
                            authDialog.show()
                        }
                    } else {
                        (context as BaseActivity).rxPermissionUtil.requestStoragePermission(object: RxPermissionUtil.CheckResult {
                            override fun isGranted() {
                                val bitmap: Bitmap =
                                    BitmapFactory.decodeResource(
                                        this@run.resources,
                                        R.mipmap.authorization_img
                                    )
                                ScannerUtils.saveBitmapToGallery(context,bitmap,ScannerUtils.ScannerType.MEDIA)
                            }
                        })
                    }
                }
            }
        }
    }
    interface TvTempletClick{
        fun onTvTempletClick(view:View)
    }
}
