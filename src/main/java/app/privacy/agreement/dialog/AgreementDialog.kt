/*
 * Shows a full-width, untitled consent dialog whose body text holds two tappable links, to the
 * privacy policy and the user agreement, and reports the user's choice through AgreementListener.
 * Callers go through show(), which sets the listener and owner activity before the dialog appears.
 * onCreate then builds the text and wires both buttons. The back key closes the owner activity,
 * not the dialog.
 */
package app.privacy.agreement.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.core.helper.PrefsUtil
import app.cartoon.dialog.WebNavigator
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.SpanUtils as SpanTextBuilder
import com.zj.magnifier.moremultiple.R

class AgreementDialog(context: Context) :
    Dialog(context) {
    private var listener: AgreementListener? = null

    interface AgreementListener {
        fun onAgree()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_dialog_agreement)
        setCanceledOnTouchOutside(false)
        // The transparent window background lets the layout's own shape show. Width fills the
        // screen and height follows the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initAgreementText()
    }

    /**
     * Returns true for every key, so back never closes the dialog itself. When ownerActivity is
     * null, back does nothing at all.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    @SuppressLint("ResourceType")
    fun initAgreementText() {
        val tvAgreementTitle = findViewById<TextView>(R.id.tv_agreement_title)
        tvAgreementTitle.text = "欢迎使用" + context.getString(R.string.app_name)
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // Hides the highlight that appears behind a clickable span when it is tapped.
        tvAgreement!!.highlightColor = Color.TRANSPARENT
        // Each setForegroundColor and setClickSpan call styles the most recently appended segment,
        // so each must directly follow the link text it belongs to.
        val spannableUtils = SpanTextBuilder.with(findViewById(R.id.tv_agreement))
        spannableUtils.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，" + context.getString(R.string.app_name) + "为实用工具类APP，基本功能服务为“放大图片和字体”。")
        spannableUtils.append("\n\n在您使用我们产品前，请仔细阅读")
        spannableUtils.append("《隐私政策》")
        spannableUtils.setForegroundColor(Color.parseColor("#298EE7"))
        // Tapping the link opens the policy page. updateDrawState keeps the link color and
        // underline when the text is drawn.
        spannableUtils.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PolicyLinks.openPrivacyPolicy(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds!!.color = Color.parseColor("#298EE7") //设置文本颜色
                    ds.isUnderlineText = true //设置下划线
                }
            })
        spannableUtils.append("和")
        spannableUtils.append("《用户服务协议》")
        spannableUtils.setForegroundColor(Color.parseColor("#298EE7"))
        spannableUtils.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PolicyLinks.openUserAgreement(context)
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds!!.color = Color.parseColor("#298EE7") //设置文本颜色
                    ds.isUnderlineText = true //设置下划线
                }
            })
        spannableUtils.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
        // create() applies the built text to the TextView given to with(). Without it, none of
        // these appends reach the screen.
        spannableUtils.create()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { view: View -> AgreementDialog@ onCancelClick(view) }
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener { view: View -> AgreementDialog@ onAgreeClick(view) }
    }

    fun setListener(listener: AgreementListener?) {
        this.listener = listener
    }

    /**
     * 取消
     */
    private fun onCancelClick(view: View) {
        // A listener must be set, because the !! throws if none was. Cancel leaves the dialog
        // open, so closing it is up to the listener.
        listener!!.onCancel()
    }

    /**
     * 同意
     */
    private fun onAgreeClick(view: View) {
        // The listener runs before dismiss, so it sees the dialog still showing.
        listener!!.onAgree()
        dismiss()
    }

    /**
     * 隐私协议相关链接
     */
    object PolicyLinks {
        fun openPrivacyPolicy(context: Context) {
            // Both links store the agreementDialogIsClick flag as true before opening the web
            // page.
            PrefsUtil.put("agreementDialogIsClick", true)
            WebNavigator.startWebView(context, "privacy_agreement", "隐私政策", 1)
        }

        fun openUserAgreement(context: Context) {
            PrefsUtil.put("agreementDialogIsClick", true)
            WebNavigator.startWebView(context, "user_agreement", "用户协议", 1)
        }
    }

    companion object {
        fun show(activity: Activity?, listener: AgreementListener?) {
            // A null activity shows nothing, and no listener is ever called.
            val dialog = if (activity != null) AgreementDialog(activity) else null
            if (dialog != null) {
                dialog.setListener(listener)
                // This is the activity that onKeyDown finishes when back is pressed.
                dialog.ownerActivity = activity!!
                dialog.show()
            }
        }
    }
}
