/*
 * Screen that shows a web page in a WebView, with the page's title in the top bar. Through
 * startCore, initData reads the url extra before initView sets up the WebView and loads that
 * address, so the order of those hooks matters. JavaScript is on and caching is off.
 */
package com.fenritix.web.agreement

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

class WebViewActivity : BaseActivity() {
    private var extraUrl: String? = null
    private var url: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun preInit(savedInstanceState: Bundle?) {
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed and the WebView is destroyed after super.onDestroy; any
        // exception here is ignored.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews();
            findViewById<WebView>(R.id.webView).destroy();
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key closes the screen rather than stepping back through web history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Both flags are stored as true each time this screen pauses.
        PrefsUtil.putBoolean("isFirst", true)
        PrefsUtil.putBoolean("isFirst1", true)
    }

    override fun onResume() {
        super.onResume()
        // Timers and WebView processing resume each time the screen comes to the front.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.webView).loadUrl(url!!)
        }
    }

    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            parseExtras(extras)
        }
    }

    private fun parseExtras(extras: Bundle) {
        // A missing url gives an empty string, which initView skips.
        extraUrl = extras.getString("url", "")
        val title = extras.getString("title", "")
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initView() {
        ImmersiveHelper.fitTopLayout(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setStatusBarDark(this, true)
        // Settings and clients are applied before loadUrl, so the first load already uses them.
        initWebView()
        if (!TextUtils.isEmpty(extraUrl)) {
            findViewById<WebView>(R.id.webView).loadUrl(extraUrl!!)
        }
        initClick()
    }

    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        // The top bar shows the title the page reports, replacing whatever text it had.
        override fun onReceivedTitle(view: WebView, s: String) {
            super.onReceivedTitle(view, s)
            val mTitleView = findViewById<TextView>(R.id.tv_title)
            mTitleView.text = s
        }
    }
    /**
     * Only SSL errors are handled here; everything else keeps the default WebViewClient behaviour.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView,
            sslErrorHandler: SslErrorHandler,
            sslError: SslError,
        ) {
            // Reject pages whose certificate is invalid
            sslErrorHandler.cancel()
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val settings = findViewById<WebView>(R.id.webView).settings
        settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = chromeClient
        settings.setAppCacheEnabled(false)
        // LOAD_NO_CACHE makes every request go to the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.setDisplayZoomControls(true)
        settings.defaultFontSize = 12
        // Cache, form data, history and all cookies are cleared each time the WebView is set up,
        // so nothing carries over from earlier pages.
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearFormData()
        findViewById<WebView>(R.id.webView).clearHistory()
        // Passing null means no callback is notified when removal finishes; flush then writes the
        // emptied cookie store to disk.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
