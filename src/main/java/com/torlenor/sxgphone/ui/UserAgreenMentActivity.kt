/*
 * Shows the bundled userProtocol.html asset in an HTML5WebView under the user agreement title,
 * reachable through the "/app/web" route. The view is built in initData and placed into the
 * layout's container. Loading is stopped in onStop, and onDestroy tears the view down before
 * calling super.
 */
package com.torlenor.sxgphone.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.HTML5WebView

@Route(path = "/app/web")
class UserAgreenMentActivity : BaseActivity() {

    private lateinit var mWebView: HTML5WebView
    override fun createContentView(viewGroup: ViewGroup): View {
        return inflateView(R.layout.activity_webview,viewGroup)
    }
    override fun setTitleBar() {
        titleBar.setTitle(R.string.user_agreenment)
    }
    override fun initData() {
        mWebView = HTML5WebView(this)
        val layout = findViewById<LinearLayout>(R.id.mWebView_layout)
        // The HTML5WebView's own layout is what gets added to the container, not the web view
        // itself.
        layout.addView(mWebView.layout)
        mWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//自适应屏幕
        mWebView.settings.loadWithOverviewMode=true
        mWebView.loadUrl("file:///android_asset/userProtocol.html")
    }

    override fun onStop() {
        super.onStop()
        mWebView.stopLoading()
    }
    override fun onDestroy() {
        mWebView.loadUrl("")
        mWebView.removeAllViews()
        mWebView.destroy()
        super.onDestroy()
    }

}
