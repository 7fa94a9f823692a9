/*
 * A WebView tied to an Activity that builds its own wrapper: a black LinearLayout holds an
 * inflated custom_screen frame, and the web view adds itself to that frame's mainContent, so the
 * host places layout rather than the web view. A chrome client swaps the page for a full-screen
 * custom view in mCustomViewContainer and back again, and it drives a progress bar. A view client
 * loads http and https links inside the same view and cancels pages with SSL errors. customView
 * and customViewCallback are the state shared by show and hide, and they also decide whether the
 * back key walks page history.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.GeolocationPermissions
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.util.getColor

class HTML5WebView(context: Activity) : WebView(context) {

    companion object {
        /**
         * Shared by every instance; it makes customScreen fill the wrapper in both directions.
         */
        private val FULL_SCREEN_PARAMS = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * Assigned in initWebView from the Activity passed to the constructor.
     */
    private lateinit var mContext: Activity
    private lateinit var wrapperLayout: LinearLayout
    /**
     * Non-null only while a full-screen custom view is shown; the chrome client uses it to refuse
     * a second view and to know what to remove.
     */
    private var customView: View? = null
    private lateinit var customScreen: FrameLayout
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private lateinit var chromeClient: HTML5WebView.CustomWebChromeClient
    var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    var imageUri: Uri? = null

    /**
     * The view to place on screen; after init this web view already has mainContent as its parent,
     * so it cannot be added to another ViewGroup itself.
     */
    val layout: LinearLayout
        get() = wrapperLayout

    init {
        // Every lateinit field is assigned in initWebView, so no member that reads them may run
        // before the constructor finishes.
        initWebView(context)
    }

    private fun setLayout(wrapperLayout: LinearLayout) {
        this.wrapperLayout = wrapperLayout
    }

    private fun initWebView(activity: Activity) {
        this.mContext = activity
        wrapperLayout = LinearLayout(activity)
        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wrapperLayout.layoutParams = lp
        wrapperLayout.setBackgroundColor(getColor(mContext, android.R.color.black))

        // Inflated without a parent, so FULL_SCREEN_PARAMS on the next line sets how it sits in
        // the wrapper.
        customScreen = LayoutInflater.from(mContext).inflate(R.layout.custom_screen, null) as FrameLayout
        wrapperLayout.addView(customScreen, FULL_SCREEN_PARAMS)

        chromeClient = CustomWebChromeClient()
        webChromeClient = chromeClient
        webViewClient = CustomWebViewClient()
        val settings = settings
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.savePassword = true
        settings.saveFormData = true
        settings.javaScriptEnabled = true
        settings.pluginState = WebSettings.PluginState.ON
        settings.setGeolocationEnabled(true)
        // The geolocation database is kept in the app's internal files directory.
        settings.setGeolocationDatabasePath(mContext.filesDir.path)
        settings.domStorageEnabled = true
        settings.setAppCacheEnabled(false)


        // setMixedContentMode exists only from API 21, so the guard keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }

        val frameLayout = customScreen.findViewById<FrameLayout>(R.id.mainContent)
        frameLayout.addView(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks page history only when no custom view is shown and there is history to go
        // back to; otherwise the key falls through to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && customView == null && this.canGoBack()) {
            goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            // The web view is hidden in both branches, including when the new view is refused.
            this@HTML5WebView.visibility = View.GONE
            if (customView != null) {
                // A second custom view that arrives while one is shown is declined at once through
                // its own callback.
                callback.onCustomViewHidden()
            } else {
                var frameLayout = customScreen.findViewById<FrameLayout>(R.id.mCustomViewContainer)
                frameLayout.addView(view)
                customView = view
                customViewCallback = callback
                frameLayout = customScreen.findViewById(R.id.mCustomViewContainer)
                frameLayout.visibility = View.VISIBLE
            }
        }

        override fun onHideCustomView() {
            if (customView == null)
                return
            else {
                // The stored callback is told only after the view is detached and customView is
                // cleared; then the page is shown again.
                customView!!.visibility = View.GONE
                var frameLayout = customScreen.findViewById<FrameLayout>(R.id.mCustomViewContainer)
                frameLayout.removeView(customView)
                customView = null
                frameLayout = customScreen.findViewById(R.id.mCustomViewContainer)
                frameLayout.visibility = View.GONE
                customViewCallback!!.onCustomViewHidden()
                this@HTML5WebView.visibility = View.VISIBLE
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {

        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            (mContext as Activity).window.setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100)
            val progressBar = customScreen.findViewById<ProgressBar>(R.id.webviewLoadingProgress)

            progressBar.progress = newProgress
            // The bar hides at 100 and shows again as soon as a later load reports less.
            if (newProgress == 100) {
                customScreen.findViewById<ProgressBar>(R.id.webviewLoadingProgress).visibility = View.GONE
            } else {
                if (customScreen.findViewById<ProgressBar>(R.id.webviewLoadingProgress).visibility == View.GONE) {
                    customScreen.findViewById<ProgressBar>(R.id.webviewLoadingProgress).visibility = View.VISIBLE
                }
            }
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String,
                                                        callback: GeolocationPermissions.Callback) {
            // Every geolocation request is answered with a refusal that is not retained.
            callback.invoke(origin, false, false)
        }
    }

    private inner class CustomWebViewClient : WebViewClient() {
        /**
         * Returning true tells WebView the URL was handled here, as is done for web links loaded
         * into the same view by hand; other schemes and empty URLs return false so WebView handles
         * them itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            var override = false
            try {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http:") || url.startsWith("https")) {
                        view.loadUrl(url)
                        override = true
                    } else {
                        override = false
                    }
                } else {
                    override = false
                }
            } catch (e: Exception) {
            }

            return override
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Cancelling stops the load of a page whose certificate check failed.
            handler.cancel()
        }
    }
}
