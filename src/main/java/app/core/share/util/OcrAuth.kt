/*
 * Obtains a Baidu OCR access token from an API key and secret key, and reports the outcome through
 * optional listeners. setup stores the context and listeners and reads cached keys from MMKV. It
 * then either starts token initialization directly, or first fetches keys through KeyInfro, caches
 * them and continues into initOcr. Every path ends by updating AgreementPrefs and notifying
 * initListener and tokenListener. All state lives in singleton fields, so a later setup call
 * replaces the listeners that an earlier pending request will notify.
 */
package app.core.share.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.core.helper.MmkvUtils
import app.core.helper.StringUtils
import app.privacy.AgreementPrefs
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

/**
 * The lint suppression covers holding a Context in a static singleton field, which stays
 * referenced until the next setup call overwrites it.
 */
@SuppressLint("StaticFieldLeak")
object OcrAuth {


    private var context: Context? = null
    private var apiKey: String? = null
    private var secretKey: String? = null

    private var initListener: InitListener? = null
    private var tokenListener: TokenListener? = null

    interface InitListener {
        fun onResult(isOk: Boolean?)
    }

    interface TokenListener {
        fun onResult(accessToken: String?)
    }

    /**
     * 获取百度OCR 密钥
     */
    fun setup(
        context: Context?,
        initListener: InitListener? = null,
        tokenListener: TokenListener? = null
    ) {
        this.context = context
        this.initListener = initListener
        this.tokenListener = tokenListener
        this.apiKey = MmkvUtils.getString("baidu_ak")
        this.secretKey = MmkvUtils.getString("baidu_sk")
        // Keys cached by an earlier fetch skip the remote lookup. If either key is empty, both are
        // fetched again.
        if (StringUtils.isEmpty(apiKey) || StringUtils.isEmpty(secretKey)) {
            checkAccount()
        } else {
            initOcr()
        }
    }

    /**
     * 初始化OCR
     */
    private fun initOcr() {
        OCR.getInstance(context)
            .initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
                override fun onResult(result: AccessToken) {
                    Log.e("AK，SK方式获取token成功", "信息")
                    // Agreement state is set true here and false on every failure path, so it
                    // tracks the most recent token outcome.
                    AgreementPrefs.onAgreementUpdated(true)
                    initListener?.onResult(true)
                    tokenListener?.onResult(result.accessToken)
                }

                override fun onError(error: OCRError) {
                    error.printStackTrace()
                    Log.e("AK，SK方式获取token失败", error.message.toString())
                    // Only these two codes show a toast. Any other error code still reports
                    // failure, but silently.
                    when (error.errorCode) {
                        283504 -> {
                            toast(context, "请检查网络是否连接!")
                        }

                        283602 -> {
                            toast(context, "请确保不要改变设备的本地时间!")
                        }
                    }
                    AgreementPrefs.onAgreementUpdated(false)
                    initListener?.onResult(false)
                    // Failure reaches the token listener as an empty string, not null.
                    tokenListener?.onResult("")
                }
            }, context, apiKey, secretKey)
    }

    /**
     * 拉取后台Key信息
     */
    private fun checkAccount() {
        KeyInfro
            .getAcccount("YOUR_APP_KEY", false, "YOUR_APP_CODE", object : AccountCallBack() {
                override fun baiduInfro(ak: String?, sk: String?) {
                    apiKey = ak
                    secretKey = sk
                    // Keys are persisted before initOcr runs, so later setup calls take the direct
                    // path even if this token request fails.
                    MmkvUtils.putString("baidu_ak", ak)
                    MmkvUtils.putString("baidu_sk", sk)
                    initOcr()
                }

                // A failed key fetch reports the same way as a token failure, but without a toast.
                override fun error() {
                    AgreementPrefs.onAgreementUpdated(false)
                    initListener?.onResult(false)
                    tokenListener?.onResult("")
                }

            })
    }

    /**
     *  展示Toast（在主线程上）
     */
    private fun toast(context: Context?, msg: String) {
        // Callbacks from the OCR SDK may arrive on a thread without a Looper, which Toast needs in
        // order to show, so the toast is posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
