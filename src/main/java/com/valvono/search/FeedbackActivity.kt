/*
 * Presents a feedback form where the user picks a category, enters a message and a mobile number,
 * and submits them through FeedbackViewModel. The radio group sets feedbackType, which
 * onCommitClick copies into a FeedbackRequest along with the trimmed text fields, the app version
 * and a device id. bindViewModel observes feedbackResult, so the reply message is toasted and the
 * screen closes. A dialog opened from the contact button lets the user copy a fixed text to the
 * clipboard. initCore looks up every view by id, so it relies on the views of
 * activity_feedback_new being present.
 */
package com.valvono.search

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.app.userprofile.FeedbackRequest
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.cyvanex.camera.FeedbackViewModel
import com.zj.magnifier.moremultiple.R
import app.permission.util.isMobileNumber
import app.core.helper.PackageUtils
import com.blankj.utilcode.util.DeviceUtils
import app.core.helper.PrefsUtil
import app.core.helper.StringUtils
import app.core.helper.ToastUtils
import app.core.helper.ImmersiveHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel
import lib.ui.views.applyTextColor

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    /**
     * Category code sent with the request: 1 for rb_jy (also the default before any change), 2 for
     * rb_ts, 3 for rb_gz and 99 for rb_qt.
     */
    var feedbackType = 1

    /**
     * Stays null until the first showDialog call, then the same Dialog is reused, so onCloseDialog
     * only works after the dialog has been shown.
     */
    private var dialog: Dialog? = null


    /**
     * Read from the "jubao_type" extra in initCore; 11 picks the first title, and any other value,
     * including the default 0 when the extra is absent, picks the other.
     */
    var type = 1
    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onCloseDialog(view: View) {
        dialog!!.dismiss()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The dialog stays open after copying; only the toast confirms the copy.
     */
    private fun onCopyQqClick(view: View) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        //将文本内容放到系统剪贴板里。
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun onRadioChanged(
        radioGroup: RadioGroup?,
        checkedId: Int
    ) {
        // Each branch stores the code and colours the checked button with textColor and the other
        // three with text_666. An id outside these four leaves both the code and the colours
        // unchanged.
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).applyTextColor(resources.getColor(R.color.textColor))
                findViewById<RadioButton>(R.id.rb_ts).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_gz).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_qt).applyTextColor(resources.getColor(R.color.text_666))

            }
            R.id.rb_gz -> {

                feedbackType = 3
                findViewById<RadioButton>(R.id.rb_jy).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_ts).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_gz).applyTextColor(resources.getColor(R.color.textColor))
                findViewById<RadioButton>(R.id.rb_qt).applyTextColor(resources.getColor(R.color.text_666))
            }
            R.id.rb_qt -> {
                feedbackType = 99
                findViewById<RadioButton>(R.id.rb_jy).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_ts).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_gz).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_qt).applyTextColor(resources.getColor(R.color.textColor))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                findViewById<RadioButton>(R.id.rb_jy).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_ts).applyTextColor(resources.getColor(R.color.textColor))
                findViewById<RadioButton>(R.id.rb_gz).applyTextColor(resources.getColor(R.color.text_666))
                findViewById<RadioButton>(R.id.rb_qt).applyTextColor(resources.getColor(R.color.text_666))

            }
        }

    }

    /**
     * The phone is checked first: it must have exactly 11 untrimmed characters and pass
     * isMobileNumber. Only then is blank content rejected. For example, a valid phone with "   "
     * as the idea fails the second check, because trimming leaves an empty string.
     */
    private fun onCommitClick(view: View) {
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 ||
            !isMobileNumber(findViewById<EditText>(R.id.et_phone).text.toString())
        ) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim())
            || StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())
            || findViewById<EditText>(R.id.et_phone).text.toString().length != 11
        ) {
            ToastUtils.show("反馈内容或者联系人不能为空")
            return
        }
        // Reached only when both checks pass. The content and contact are trimmed, and
        // feedbackType holds whatever the last radio change set.
        val request = FeedbackRequest()
        request.appSource = "dbfdj"
        request.appVersion = PackageUtils.getAppVersionName()
        request.deviceId = DeviceUtils.getUniqueDeviceId()
        request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim()
        request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        request.feedbackType = feedbackType
        // The result arrives asynchronously through feedbackResult, which bindViewModel observes.
        mViewModel.submitFeedback(request)
    }

    private fun onContactClick(view: View) {
        showDialog()

    }


    /**
     * Toasts whatever message the view model posts, then closes the screen.
     */
    private fun onFeedbackResult(s: String?) {
        ToastUtils.show(s)
        finish()

    }


    override fun onPause() {
        super.onPause()

        // Written every time the activity pauses, not only the first time.
        PrefsUtil.put("isFirst", true)
    }

    override fun bindViewModel() {
        mViewModel.feedbackResult.observe(this) {
            onFeedbackResult(it)
        }
    }


    /**
     * The content view and both click listeners are reapplied on every call, so reopening the
     * dialog rebinds them on the same Dialog instance.
     */
    private fun showDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.common_dialog)
        }
        dialog!!.setContentView(R.layout.dialog_qq_copy)
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { v -> onCloseDialog(v) }
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener { v -> onCopyQqClick(v) }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    override fun initCore(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst1", true)
        PrefsUtil.put("isFirst3", true)
        ImmersiveHelper.fitTopView(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v -> onBackClick(v) }
        if (intent != null) {
            // Uses getIntent() directly after the null check on intent.
            type = getIntent().getIntExtra("jubao_type", 0)
            if (type == 11) {
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
            } else {
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }
        }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Measures the untrimmed text, so the toast repeats on each edit while the length
                // is 200 or more. The counter below instead shows the trimmed length.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
                val res = findViewById<EditText>(R.id.et_idea).text.toString()
                    .trim()
                // The counter shows the trimmed length, so "  abc " displays 3/200.
                findViewById<TextView>(R.id.tv_number).text = (res.length.toString() + "/200")
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The lambda forwards the group and the checked id unchanged to onRadioChanged.
        findViewById<RadioGroup>(R.id.rg_feedback)
            .setOnCheckedChangeListener { radioGroup, i ->
                onRadioChanged(
                    radioGroup,
                    i
                )
            }
        // Replaces the iv_back listener set earlier in this method, so a back tap calls
        // onCloseClick, which also finishes.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v -> onCloseClick(v) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { v -> onCommitClick(v) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { v -> onContactClick(v) }
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback_new
    override fun initData() {

    }

    /**
     * Obtained through Koin's getViewModel, scoped to this activity.
     */
    override fun createViewModel(): FeedbackViewModel =
        getViewModel<FeedbackViewModel>()

}
