/*
 * Shows one agreement page in a WebView, chosen by the "url" extra, which names one of four
 * preference keys. If the "type" extra is 0, or the chosen key holds no stored address, it fetches
 * the protocol list on an IO coroutine. It saves each entry's URL under the key matching its
 * protocolType, then loads the page on the UI thread. initWebView runs inside initContent before
 * any load, so the clients and settings apply to the first page. onDestroy tears the WebView down.
 */
package com.fenritix.web.agreement

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.helper.AppManager
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.network.CloudApiService
import com.gyf.immersionbar.ImmersionBar
import com.zj.magnifier.moremultiple.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// 服务协议+隐私政策
class AgreementActivity : AppCompatActivity() {
    /**
     * Address that onResume reloads; an empty value skips the reload.
     */
    private var pageUrl: String = ""
    /**
     * Comes from the "type" extra and defaults to 0 when absent; 0 always forces a fresh fetch of
     * the protocol list, while any other value first tries the stored address.
     */
    private var extraType: Int = 0
    /**
     * Holds the preference key from the "url" extra, e.g. "user_agreement"; both initContent and
     * loadAgreementPage switch on it, and an unmatched key ends at the fallback error address.
     */
    private var agreementType: String = ""

    /**
     * Copies each page's title into the top bar as it arrives, so the heading follows the loaded
     * document.
     */
    private val webChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    private val agreementWebViewClient = AgreementWebViewClient()

    /**
     * Runs the network call on Dispatchers.IO, then returns to the main thread with runOnUiThread,
     * because the WebView must be used there. Success, a non-200 response and an exception all end
     * in loadAgreementPage, which falls back to the error address if the key is still empty.
     */
    private fun getAgreementList() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                CloudApiService(1).service.getProtocolConfig().apply {
                    if (code == 200 && data != null) {
                        // Four passes map protocolType to a key: 1 to privacy, 2 to user, 7 to SDK
                        // list and 8 to detailed list. Null items are skipped, and if several
                        // items share a type, the last one's URL wins because each put overwrites
                        // the previous value.
                        data.forEach { item -> item?.protocolType.takeIf { it == 1 }?.run { PrefsUtil.put("privacy_agreement", item!!.protocolUrl) }}
                        data.forEach { item -> item?.protocolType.takeIf { it == 2 }?.run { PrefsUtil.put("user_agreement", item!!.protocolUrl) }}
                        data.forEach { item -> item?.protocolType.takeIf { it == 7 }?.run { PrefsUtil.put("sdk_list_agreement", item!!.protocolUrl) }}
                        data.forEach { item -> item?.protocolType.takeIf { it == 8 }?.run { PrefsUtil.put("detailed_list_agreement", item!!.protocolUrl) }}
                    }
                }
                runOnUiThread { loadAgreementPage() }
            } catch (e: Exception) {
                runOnUiThread { loadAgreementPage() }
            }
        }
    }


    private fun setBackListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        PrefsUtil.put("isFirst3", true)
        try {
            // Setting the orientation is wrapped so that a failure here does not abort the rest of
            // onCreate.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        AppManager.getInstance().addActivity(this)
        initImmersionBar()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().finishActivityIfPresent(this)
        try {
            // Detaches child views before destroy; any error in these calls is ignored so
            // onDestroy still completes.
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        PrefsUtil.put("isFirst", true)
    }

    override fun onResume() {
        super.onResume()
        // Restarts WebView timers and page activity; resumeTimers applies to every WebView in the
        // process, not only this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        if (!TextUtils.isEmpty(pageUrl))
            findViewById<WebView>(R.id.webView).loadUrl(pageUrl)
    }

    private fun initContent() {
        ImmersiveHelper.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setStatusBarDark(this, true)
        initWebView()
        // Example: type 0 with "privacy_agreement" fetches the list even when a URL is already
        // stored, while type 1 with a stored privacy URL loads it directly with no network call.
        if (extraType == 0) {
            getAgreementList()
        } else {
            when (agreementType) {
                "detailed_list_agreement" -> {
                    if (PrefsUtil.getString("detailed_list_agreement")
                            .isNullOrEmpty()
                    ) getAgreementList() else findViewById<WebView>(R.id.webView)?.loadUrl(
                        PrefsUtil.getString("detailed_list_agreement")
                    )
                }

                "user_agreement" -> {
                    if (PrefsUtil.getString("user_agreement")
                            .isNullOrEmpty()
                    ) getAgreementList() else findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("user_agreement"))
                }

                "sdk_list_agreement" -> {
                    if (PrefsUtil.getString("sdk_list_agreement").isNullOrEmpty()
                    ) getAgreementList() else findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("sdk_list_agreement"))
                }

                "privacy_agreement" -> {
                    if (PrefsUtil.getString("privacy_agreement").isNullOrEmpty()
                    ) getAgreementList() else findViewById<WebView>(R.id.webView)?.loadUrl(PrefsUtil.getString("privacy_agreement"))
                }
            }
        }
        setBackListener()
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        findViewById<WebView>(R.id.webView).webViewClient = agreementWebViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = webChromeClient
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptCanOpenWindowsAutomatically = true
            setAppCacheEnabled(false)
            // LOAD_NO_CACHE makes every load, including a reload from onResume, go to the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSupportZoom(true)
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            setDisplayZoomControls(true)
            defaultFontSize = 12
        }

        // Remote debugging of page content is on only in debuggable builds, read from the
        // FLAG_DEBUGGABLE bit.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page scripts as the object "android"; from API 17 on,
            // scripts can reach only methods annotated with @JavascriptInterface.
            findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
        }
    }

    private fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            // 导航栏颜色资源
            navigationBarColor(R.color.agreement_navigation_bar)
        }.init()
    }

    private fun initData() {
        // Extras are parsed before initContent because its branch depends on extraType and
        // agreementType. With no extras both keep their defaults, so a fetch runs and the empty
        // key falls through to the error address.
        intent.extras?.let { parseExtras(it) }
        initContent()
    }

    private fun parseExtras(extras: Bundle) {
        // The "url" extra carries a preference key, not an address.
        agreementType = extras.getString("url", "")
        extras.getString("title", "")
        extraType = extras.getInt("type", 0)
    }

    /**
     * Reads the stored URL for agreementType and loads it, or loads the fixed error address when
     * that key is missing or empty or agreementType matches none of the four keys.
     */
    private fun loadAgreementPage() {
        when(agreementType) {
            "user_agreement" -> {
                if (PrefsUtil.getString("user_agreement")
                        .isNullOrEmpty()
                ) findViewById<WebView>(R.id.webView)?.loadUrl("https://error/") else findViewById<WebView>(R.id.webView)?.loadUrl(
                    PrefsUtil.getString("user_agreement")
                )
            }
            "detailed_list_agreement" -> {
                if (PrefsUtil.getString("detailed_list_agreement")
                        .isNullOrEmpty()
                ) findViewById<WebView>(R.id.webView)?.loadUrl("https://error/") else findViewById<WebView>(R.id.webView)?.loadUrl(
                    PrefsUtil.getString("detailed_list_agreement")
                )
            }
            "privacy_agreement" -> {
                if (PrefsUtil.getString("privacy_agreement")
                        .isNullOrEmpty()
                ) findViewById<WebView>(R.id.webView)?.loadUrl("https://error/") else findViewById<WebView>(R.id.webView)?.loadUrl(
                    PrefsUtil.getString("privacy_agreement")
                )
            }
            "sdk_list_agreement" -> {
                if (PrefsUtil.getString("sdk_list_agreement")
                        .isNullOrEmpty()
                ) findViewById<WebView>(R.id.webView)?.loadUrl("https://error/") else findViewById<WebView>(R.id.webView)?.loadUrl(
                    PrefsUtil.getString("sdk_list_agreement")
                )
            }
            else -> findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
        }
    }

    // 协议页面布局
    private fun getLayoutId() = R.layout.activity_agreement
}
