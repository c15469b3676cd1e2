/*
 * Shows a splash screen that gates entry to the main screen on the user's acceptance of the
 * agreements. initCore first refreshes the stored agreement links, then either plays the animation
 * at once or shows the agreement dialog and plays it after the user agrees. showAnimation starts
 * the account request and posts goRunnable for 3000 ms later, which opens MainActivity and closes
 * the splash. onDestroy drops that pending runnable so the main screen is not opened after the
 * splash is gone.
 */
package com.altetor.mjsnxbsd.cndbahs

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.app.magnifier.MainActivity
import com.altetor.mjsnxbsd.base.BaseActivity
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.cyvefen.zbxnfa.MagnifierApp
import com.zj.magnifier.moremultiple.R
import app.privacy.AgreementPrefs
import app.network.CloudApiService
import app.privacy.agreement.dialog.AgreementDialog
import app.core.helper.ChannelUtils
import app.core.helper.LogUtils
import app.core.helper.MmkvUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    /**
     * The delayed goRunnable is posted on this instance, and onDestroy removes it from this same
     * instance.
     */
    private val handler = Handler()

    private fun goMain(splashActivity: SplashActivity) {
        LogUtils.error("splash", "goMain")
        splashActivity.openMain()
    }
    /**
     * Kept in a field so the same Runnable object can be both posted and removed.
     */
    private val goRunnable = Runnable { goMain(this) }

    /**
     * onDestroy clears every pending callback and message on this handler.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }


    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacks(goRunnable)
    }

    override fun initViews() {
    }

    override fun initCore(savedInstanceState: Bundle?) {
        // Runs on every launch, before the consent check, whether or not the user has already
        // agreed.
        getAgreementList()
        if (AgreementPrefs.getAgreementStatus()) {
            showAnimation()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.AgreementListener {
                override fun onCancel() {
                    // Declining closes the splash without opening the main screen.
                    finish()
                }

                override fun onAgree() {
                    // Saving the status first means the next launch skips the dialog and goes
                    // straight to the animation.
                    AgreementPrefs.setAgreementStatus(true)
                    MagnifierApp.getInstance().initAnalyticsChannel()
                    showAnimation()
                }

            })
        }
    }


    private fun fetchAccount() {
        // Each callback stores its key pair under its own MMKV keys; nothing waits for these
        // callbacks before the main screen opens.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "examplesoft", object : AccountCallBack() {

            override fun zijieInfro(ak: String?, sk: String?) {
                MmkvUtils.putString("ak", ak)
                MmkvUtils.putString("sk", sk)
            }

            override fun baiduInfro(ak: String?, sk: String?) {
                MmkvUtils.putString("baidu_ak", ak)
                MmkvUtils.putString("baidu_sk", sk)
            }
        })
    }

    fun getAgreementList() {
        // The baidu channel uses fixed agreement links; other channels load them from the server
        if (ChannelUtils.getChannelName(this) == "baidu") {
            MmkvUtils.putString("privacy_agreement", "https://h5.examplesoft.example/protocol-config/YOUR_APP_ID/29e3efb84f9e44cb805bd0f78024ac0a.html")
            MmkvUtils.putString("user_agreement", "https://h5.examplesoft.example/protocol-config/YOUR_APP_ID/86c7d6e8f1644e3f9bfae1dafdc5ee23.html")
            MmkvUtils.putString("sdk_list_agreement", "https://h5.examplesoft.example/protocol-config/YOUR_APP_ID/422d7ea39afe448898c771c2d5652ef5.html")
            MmkvUtils.putString("detailed_list_agreement", "https://h5.examplesoft.example/protocol-config/YOUR_APP_ID/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // The request runs off the main thread and is not awaited, so the splash continues
            // while it is in flight.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = CloudApiService(1).service.getProtocolConfig()
                    // Only a code of 200 with non-null data replaces links; any other response, or
                    // an exception, leaves the stored values unchanged.
                    if (response.code == 200 && response.data != null) {
                        for (item in response.data!!) {

                            // Protocol types 1, 2, 7 and 8 fill the four keys and other types are
                            // ignored; if a type appears twice, the later item overwrites the
                            // earlier one.
                            if (item?.protocolType == 1) {
                                MmkvUtils.putString("privacy_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 2) {
                                MmkvUtils.putString("user_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 7) {
                                MmkvUtils.putString("sdk_list_agreement", item.protocolUrl)
                            }
                            if (item?.protocolType == 8) {
                                MmkvUtils.putString("detailed_list_agreement", item.protocolUrl)
                            }
                        }


                    }
                } catch (e: Exception) {
                    // Keep the previously stored agreement links
                }
            }
        }

    }

    private fun showAnimation() {
        findViewById<LottieAnimationView>(R.id.iv_ani).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.iv_ani).playAnimation()
        fetchAccount()
        // The main screen opens after 3000 ms, whether or not fetchAccount has finished.
        handler.postDelayed(goRunnable, 3000)
    }

    private fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes any activities above an existing MainActivity, and the "splash" tag
        // marks where the launch came from.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag","splash")
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish()
    }
}
