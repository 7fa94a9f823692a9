/*
 * Shows the join screen with no title bar, two tip texts with highlighted numbers spliced in, and
 * an underlined link that saves a bundled image to the gallery once storage permission is granted.
 * The join button and the settings icon both go through onClick, which routes with ARouter and
 * passes a navigation callback, and only the upload route finishes this screen on arrival.
 */
package com.torlenor.sxgphone.ui

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.RxPermissionUtil
import com.torlenor.sxgphone.common.util.ScannerUtils
import com.torlenor.sxgphone.common.util.setOnClick

@Route(path = "/app/join")
class JoinActivity : BaseActivity(), View.OnClickListener {
    override fun createContentView(viewGroup: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.join_activity_join, viewGroup)
    }

    override fun initData() {
        findViewById<Button>(R.id.join).setOnClickListener(this)
        findViewById<ImageView>(R.id.join_setting).setOnClickListener(this)
        // String.format puts the HTML fragment into the resource's placeholder, and Html.fromHtml
        // turns it into styled text; the non-breaking spaces pad the number on both sides.
        findViewById<TextView>(R.id.tv_materials_tips_1).text =
                Html.fromHtml(String.format(getString(R.string.join_str_nojointips_1), "<font color='#00A5FF'>&nbsp;5&nbsp;</font>"))
        findViewById<TextView>(R.id.tv_materials_tips_2).text =
                Html.fromHtml(String.format(getString(R.string.join_str_nojointips_2), "<font color='#00A5FF'>&nbsp;1&nbsp;</font>"))
        findViewById<TextView>(R.id.tv_templet).run {
            val paint = this.paint
            // Assigning flags replaces every paint flag, anti-aliasing included, so anti-aliasing
            // must be switched back on after this line.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            paint.isAntiAlias = true
            setOnClick {
                rxPermissionUtil.requestStoragePermission(object : RxPermissionUtil.CheckResult {
                    // The image is decoded and saved only inside this grant callback; this
                    // listener handles no other outcome of the request.
                    override fun isGranted() {
                        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.authorization_img)
                        ScannerUtils.saveBitmapToGallery(this@JoinActivity, bitmap, ScannerUtils.ScannerType.MEDIA)
                    }
                })
            }
        }
    }

    override fun initTitle() {
        titleBar.visibility = View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Passing true makes onArrival finish this activity once the upload route opens, so
            // Back does not return here; the settings route passes false and stays on the stack.
            R.id.join -> ARouter.getInstance().build("/store/join/upload").navigation(this, UploadNavCallback(this, true))
            R.id.join_setting -> ARouter.getInstance().build("/app/setting").navigation(this, SettingNavCallback(this, false))
        }
    }

    /**
     * onArrival finishes the context only when the flag is set and the context is an Activity;
     * onLost and onFound do nothing.
     */
    class UploadNavCallback(val context: Context, val finishOnArrival: Boolean) : NavCallback() {
        override fun onLost(postcard: Postcard) {
        }

        override fun onArrival(postcard: Postcard) {
            if (finishOnArrival && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard) {
        }
    }

    class SettingNavCallback(val context: Context, val finishOnArrival: Boolean) : NavCallback() {
        override fun onLost(postcard: Postcard) {
        }

        override fun onArrival(postcard: Postcard) {
            if (finishOnArrival && context is Activity) {
                context.finish()
            }
        }

        override fun onFound(postcard: Postcard) {
        }
    }
}
