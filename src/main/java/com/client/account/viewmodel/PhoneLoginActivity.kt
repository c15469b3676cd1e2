/*
 * Runs the phone-number login screen: it checks the phone number, the four-character code and the
 * agreement checkbox, asks the AuthViewModel for an SMS code and then for a login, and reacts to
 * the view model's LiveData results. A main-thread Handler drives the resend countdown, and
 * canResend keeps a second SMS request from going out while it runs. A login needs a stored
 * "login_token". If none is stored, or an error reports the token as expired, fetchToken gets a
 * new one and then calls loginWithSms. A successful login saves the session in MMKV, posts a
 * LoginEvent and closes the screen with result 200.
 */
package com.client.account.viewmodel

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.userprofile.LoginEvent
import com.app.userprofile.UserProfile
import com.baidu.ocr.ui.R.color
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.textkit.span.SpanBuilder
import com.zj.magnifier.moremultiple.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.permission.util.isMobileNumber as isValidPhone
import app.cartoon.dialog.WebNavigator as WebHelper
import app.core.helper.ImmersiveHelper
import app.core.helper.ClickDelegate
import com.blankj.utilcode.util.DeviceUtils
import app.core.helper.MmkvUtils
import app.core.helper.ToastUtils
import app.core.helper.isNetworkAvailable
import app.network.CloudApiService
import kit.view.helper.ViewHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhoneLoginActivity : BaseVmActivity<AuthViewModel>() {

    /**
     * Seconds left before another code can be requested. It is set back to 60 on each SMS request
     * and counted down by handler.
     */
    var countdown = 60

    /**
     * Checked by the SMS click action. It is false while the countdown runs and true once the
     * countdown reaches zero.
     */
    var canResend = true

    /**
     * The message code that handler responds to. Both the first send and each delayed re-send use
     * it.
     */
    val msgWhat = 1

    // Ticks the SMS resend countdown once per second
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each tick lowers countdown and queues the next tick one second later. Starting from 60,
        // the first tick shows 59s, and the tick that takes 1 to 0 turns resending back on. That
        // gives about 59 seconds of countdown.
        override fun handleMessage(msg: Message) {
            if (msg.what == msgWhat) {
                countdown--
                if (countdown > 0) {
                    canResend = false
                    sendEmptyMessageDelayed(msgWhat, 1000)
                    findViewById<TextView>(R.id.tv_get_sms).text = "重新获取（" + countdown + "s）"
                    ViewHelper.setTextColor(findViewById(R.id.tv_get_sms), Color.parseColor("#999999"))
                } else {
                    canResend = true
                    // Clears any queued ticks so the countdown stops at zero.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_get_sms).text = "重新获取"
                    ViewHelper.setTextColor(findViewById(R.id.tv_get_sms), Color.parseColor("#00D3E3"))
                }
            }
        }
    }

    private fun obtainViewModel() = mViewModel

    override fun getLayoutId(): Int {
        // Layout resource id
        return R.layout.activity_phone_login
    }


    override fun bindViewModel() {
        // A null login result is ignored. A non-null one finishes the login in onUserProfile.
        obtainViewModel().loginResult.observe(this) {
            it?.let(::onUserProfile)
        }
        // A null error is ignored. onMessage then handles the rest, including the token-expired
        // retry.
        obtainViewModel().errorMessage.observe(this) {
            it?.let(::onMessage)
        }
        // Every emission is passed on to onSmsSent, including null.
        obtainViewModel().smsResult.observe(this) {
            onSmsSent(it)
        }

    }

    override fun initData() {

    }

    override fun initCore(savedInstanceState: Bundle?) {
      // Writes the "isFirst3" flag each time this screen is set up.
      MmkvUtils.put("isFirst3",true)
        val viewTop = findViewById<RelativeLayout>(R.id.rl_top)

        ImmersiveHelper.applyTo(this, viewTop)
        ImmersiveHelper.immerse(this)
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's life.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(::onBackClicked)
        findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        // The agreement starts unchecked. checkAgreement blocks login until the user taps
        // iv_select_agree.
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = false
        val builder = SpanBuilder.create(findViewById<TextView>(R.id.tv_agreement))
        builder.append("登录即表示同意")
        builder.append("《用户协议》")
        builder.color(Color.parseColor("#00D3E3"))
        builder.span(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebHelper.startWebView(this@PhoneLoginActivity, "user_agreement", "用户协议", 1)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Sets the link's color from colorAccent when it is drawn and removes the
                // underline that ClickableSpan adds by default.
                ds.color = resources.getColor(color.colorAccent)
                ds.isUnderlineText = false
            }
        })
        builder.append("和")
        builder.append(("《隐私政策》"))
        builder.color(Color.parseColor("#00D3E3"))
        builder.span(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebHelper.startWebView(this@PhoneLoginActivity, "privacy_agreement", "隐私政策", 1)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(color.colorAccent)
                ds.isUnderlineText = false
            }
        })
        builder.build()
        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener(::onAgreeToggleClicked)
        // Checks the network, then the phone number, then canResend. Only then does it request the
        // code, reset the countdown and start ticking. Unlike login, this does not require the
        // agreement.
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_get_sms), object :
            ClickDelegate.Action {
            override fun onClick() {
                if (!isNetworkAvailable()) {
                    ToastUtils.showLong("网络请求错误，请检查网络状态")
                    return
                }
                val phone = findViewById<EditText>(R.id.et_phone).text.toString()
                if (phone.length != 11 || !isValidPhone(phone)) {
                    ToastUtils.showLong("请输入正确的手机号码")
                    return
                }
                if (!canResend) {
                    return
                }

                val params = mutableMapOf<String, Any>()
                params["reqAppSource"] = "dbfdj"
                params["deviceId"] = DeviceUtils.getUniqueDeviceId()

                obtainViewModel().getSMS(params, phone, "login")
                // The last run left countdown at 0, so it must be reset to 60 before the first
                // tick.
                countdown = 60
                handler.sendEmptyMessage(msgWhat)
                findViewById<EditText>(R.id.et_sms).requestFocus()
            }
        })


        // The login action checks, in order, the agreement, an 11-digit valid phone number, a code
        // of exactly four characters and the network. It logs in directly if a token is stored;
        // otherwise fetchToken runs first.
        ClickDelegate.bind(findViewById<TextView>(R.id.tv_btn), object : ClickDelegate.Action {
            override fun onClick() {
                if (!checkAgreement()) return
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !isValidPhone(
                        findViewById<EditText>(R.id.et_phone).text.toString()
                    )
                ) {
                    ToastUtils.showLong("请输入正确的手机号码")
                    return
                }
                if (findViewById<EditText>(R.id.et_sms).text.toString().length != 4) {
                    ToastUtils.showLong("请输入正确的验证码")
                    return
                }

                if (!isNetworkAvailable()) {
                    ToastUtils.showLong("网络请求错误，请检查网络状态")
                    return
                }
                val token = MmkvUtils.getString("login_token")
                if (token.isNullOrEmpty()) {
                    fetchToken()
                } else {
                    loginWithSms()
                }
            }
        })

        // One watcher serves both fields, because the button state depends on both. Any edit to
        // either field re-evaluates the button.
        val phoneWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                updateButtonState()

            override fun afterTextChanged(s: Editable?) {}
        }
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(phoneWatcher)
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(phoneWatcher)
    }

    private fun updateButtonState() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()

        // For example, a valid 11-digit number with a 3-character code leaves the button disabled,
        // and a fourth character enables it. Whitespace is trimmed here first.
        findViewById<TextView>(R.id.tv_btn).isEnabled =
            phone.length == 11 && isValidPhone(phone) && sms.length == 4
    }

    /**
     * Shows a toast when the box is unchecked, then returns the checkbox's current state.
     */
    fun checkAgreement(): Boolean {
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            ToastUtils.showLong("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    // Requests a fresh login token, then continues with the SMS login
    private fun fetchToken() {
        val fields = mutableMapOf<String, Any>(
            "appSource" to "dbfdj",
            "reqimei" to DeviceUtils.getUniqueDeviceId()
        )
        // Sends the stored token, if there is one, so the server gets the previous session with
        // the request.
        val oldToken = MmkvUtils.getString("login_token")
        if (!oldToken.isNullOrEmpty()) fields["token"] = oldToken

        // The request runs on the IO dispatcher. Only a code of 200 with non-null data stores the
        // new token and continues the login. Any other outcome, including an exception, ends the
        // flow with no message.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = CloudApiService(1).service
                    .registerTourist(fields, DeviceUtils.getUniqueDeviceId())
                if (response.code == 200 && response.data != null) {
                    val token = response.data!!.token
                    MmkvUtils.put("login_token", token)
                    loginWithSms()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads the token at call time, so fetchToken has to store the new token before it calls this.
     * The phone and code are read from the fields as they are now.
     */
    private fun loginWithSms() {

        val params = mutableMapOf<String, Any>()
        params["deviceId"] = DeviceUtils.getUniqueDeviceId()
        params["reqAppSource"] = "dbfdj"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        val oldToken = MmkvUtils.getString("login_token")
        if (!oldToken.isNullOrEmpty()) params["token"] = oldToken
        obtainViewModel().login(
            params,
            findViewById<EditText>(R.id.et_phone).text.toString(),
            findViewById<EditText>(R.id.et_sms).text.toString()
        )
    }

    override fun createViewModel(): AuthViewModel =
        getViewModel<AuthViewModel>()

    /**
     * A null profile does nothing. Otherwise the token, the login flag and the trimmed phone
     * number are saved before the event is posted and the screen is closed with result 200.
     */
    private fun onUserProfile(user: UserProfile?) = user?.let {
        MmkvUtils.put("login_token", it.token)
        MmkvUtils.put("is_login", true)
        MmkvUtils.put(
            "login_phone",
            findViewById<EditText>(R.id.et_phone).text.toString().trim()
        )
        EventBus.getDefault().post(LoginEvent("isLogin"))
        setResult(200)
        finish()
    }


    /**
     * Shows the success toast for whatever value the view model emits.
     */
    private fun onSmsSent(sent: Any?) = sent.let {
        ToastUtils.showLong("短信发送成功")
    }

    private fun onMessage(msg: String?) {
        // Null or empty messages are dropped. A message containing the token-expired marker starts
        // fetchToken, which logs in again once a new token is stored. Any other message is shown
        // as a toast.
        if (!msg.isNullOrEmpty()) {
            if (msg.contains("token过期")) {
                fetchToken()
            } else {
                ToastUtils.showLong(msg)
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onAgreeToggleClicked(view: View) {
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = !findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Writes the "isFirst" flag each time the screen is paused.
        MmkvUtils.put("isFirst",true)
    }
}
