/*
 * Drives a profile screen that shows a four-column grid of fixed menu entries, shows the login
 * state and masked phone number, and toggles a personal push preference. Tapping an entry goes
 * through BannerHelper.guardLogin and is then dispatched by its display name to web pages, other
 * activities, an update check, or the revoke and cancel dialogs. Login data lives in the MmkvUtils
 * keys "is_login", "login_token" and "login_phone", which refreshLoginState reads back into the
 * views, including after the login screen returns. Revoking or cancelling posts logoutRunnable
 * three seconds later, and it wipes those keys and finishes every activity.
 */
package com.valvono.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.app.userprofile.MenuItem
import com.app.userprofile.VersionInfo
import com.app.userprofile.VersionQuery
import com.altetor.mjsnxbsd.base.BaseActivity
import com.client.account.viewmodel.PhoneLoginActivity
import com.zj.magnifier.moremultiple.R

import app.core.helper.AppManager
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.MmkvUtils
import app.core.helper.PackageUtils
import app.core.helper.ToastUtils
import app.core.helper.VersionUtils
import app.network.CloudApiService
import app.permission.util.BannerHelper
import app.privacy.PushPreferences
import app.ui.dialog.AccountCancelDialog
import app.ui.dialog.PrivacyRevokeDialog
import app.ui.dialog.UpdateDialog
import app.cartoon.dialog.WebNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

// 我的页面
class MineActivity : BaseActivity() {

    /**
     * Created on the first revoke tap and reused after that; its listener is set again on every
     * tap, so only the latest one is active.
     */
    private var logoutDialog: PrivacyRevokeDialog? = null

    /**
     * Holds the job of the most recent update check; each new check replaces the reference.
     */
    private var versionJob: Job? = null

    private var updateDialog: UpdateDialog? = null

    // 注销账号弹窗
    private var cancelDialog: AccountCancelDialog? = null

    /**
     * First step of account cancellation (type 0); confirming it opens cancelDialog (type 1)
     * through showCancelAccountDialog.
     */
    private var cancelAccountDialog: AccountCancelDialog? = null

    /**
     * Assigned in initCore before initMenuItems runs; calling initMenuItems earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MineAdapter
    private val menuItems = mutableListOf<MenuItem>()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The delayed logout is posted here, and performLogout clears this queue, not mainHandler's.
     */
    private var delayHandler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so confirming twice within three seconds queues it twice; the
     * first run clears the second through removeCallbacksAndMessages(null), and logout happens
     * once.
     */
    private val logoutRunnable = Runnable { performLogout() }

    /**
     * Resets the three login keys, turns off the banner login flag and personal push, clears
     * toasts, then finishes every activity AppManager tracks, which is the exit the toast
     * announces.
     */
    private fun performLogout() {
        delayHandler.removeCallbacksAndMessages(null)
        MmkvUtils.put("is_login", false)
        MmkvUtils.put("login_token", "")
        MmkvUtils.put("login_phone", "")
        BannerHelper.setLogin(false)
        PushPreferences.instance().setPersonPushEnabled(false)
        ToastUtils.clearAll()
        AppManager.getInstance().finishAll()
    }

    private fun finishWithBack() {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine
    }

    @RequiresApi(23)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // 100 is the request code that both login launches use; 200 is a custom result value,
            // not RESULT_OK (-1), so the login screen has to return exactly 200 for the state to
            // refresh. Any exception here is dropped.
            if (requestCode == 100 && resultCode == 200) {
                refreshLoginState()
            }
        } catch (e: Exception) {
            // 忽略回调异常
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        // initCore writes true on every creation, so the first resume after it sees true and
        // resets the flag; later resumes read false and do nothing.
        val isFirst = MmkvUtils.getBoolean("isFirst3")
        if (isFirst) {
            MmkvUtils.put("isFirst3", false)
        }
    }

    // 显示注销账号弹窗
    fun showCancelAccountDialog() {
        // 如果cancelDialog为null，创建新的弹窗
        cancelDialog = cancelDialog ?: AccountCancelDialog(this, 1)

        // 设置弹窗内容和点击事件
        cancelDialog?.apply {

            // Sets the listener again on each call on the reused dialog; confirming shows the
            // toast and schedules logout.
            setOnConfirmListener(object : AccountCancelDialog.OnConfirmListener {
                override fun onConfirm() {
                    Toast.makeText(
                        this@MineActivity,
                        "已注销，3s后将自动退出应用",
                        Toast.LENGTH_SHORT
                    ).show()

                    // 3000 ms matches the "3s" promised in the toast.
                    delayHandler.postDelayed(logoutRunnable, 3000)
                }
            })
        }

        // 显示弹窗
        cancelDialog?.show()
    }

    /**
     * Inner class so its click handlers can reach the activity, its dialogs and delayHandler.
     */
    inner class MineAdapter :
        BaseQuickAdapter<MenuItem, BaseViewHolder>(R.layout.item_mine) {

        override fun convert(holder: BaseViewHolder, item: MenuItem) {
            holder.setText(R.id.tv_name, item.name)
            holder.setImageResource(R.id.tv_img, item.img)
            holder.itemView.setOnClickListener { onItemClick(item) }
        }

        /**
         * Branches on the display name, so a label renamed in initMenuItems without the same
         * change here falls into else and the tap does nothing.
         */
        private fun onItemClick(item: MenuItem) {
            BannerHelper.guardLogin(this@MineActivity) {
                when (item.name) {
                    "用户协议" -> {
                        // The last argument 0 is passed for the two agreements only; the SDK and
                        // personal-information pages rely on the call's default.
                        WebNavigator.startWebView(
                            this@MineActivity,
                            "user_agreement", "用户协议", 0
                        )
                    }

                    "隐私协议" -> {
                        WebNavigator.startWebView(
                            this@MineActivity,
                            "privacy_agreement", "隐私协议", 0
                        )
                    }

                    "关于我们" -> {
                        this@MineActivity.startActivity<AboutActivity>()
                    }

                    "意见反馈" -> {
                        this@MineActivity.startActivity<FeedbackActivity>()
                    }

                    "文件记录" -> {
                        this@MineActivity.startActivity<FileListActivity>()
                    }

                    "第三方SDK" -> {
                        WebNavigator.startWebView(
                            this@MineActivity,
                            "sdk_list_agreement", "第三方SDK列表"
                        )
                    }

                    "个人信息" -> {
                        WebNavigator.startWebView(
                            this@MineActivity,
                            "detailed_list_agreement", "收集个人信息明示清单"
                        )
                    }

                    "检测更新" -> {
                        val bean = VersionQuery().apply {
                            appSource = "dbfdj"
                            channelName = BannerHelper.getChannelName(this@MineActivity)
                            configKey = "version_message_info"
                        }
                        // Runs on the main dispatcher, so the suspend getConfigList call is
                        // awaited there and the dialog and toasts can touch the UI directly.
                        versionJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val response = CloudApiService(1).service.getConfigList(bean)
                                val data = response.data
                                // A non-200 code, null data, empty configValue, a status other
                                // than 1, or any exception all end in the same latest-version
                                // toast. With status 1 and a null info or versionId, nothing is
                                // shown at all.
                                if (response.code == 200 && data != null
                                    && !data.configValue.isNullOrEmpty()
                                ) {
                                    // Malformed JSON throws JsonSyntaxException, which the catch
                                    // below turns into the latest-version toast.
                                    val info = Gson().fromJson(data.configValue, VersionInfo::class.java)
                                    if (data.status == 1) {
                                        // 无版本信息时不提示
                                        if (info != null && info.versionId != null) {
                                            // The dialog only opens when VersionUtils.needUpdate
                                            // judges the installed version name older than
                                            // versionId; otherwise the latest-version toast is
                                            // shown.
                                            if (VersionUtils.needUpdate(
                                                    PackageUtils.getAppVersionName(),
                                                    info.versionId!!
                                                )
                                            ) {
                                                // If the body, URL or mustUpdate is null, the
                                                // non-null assertions throw, and the catch below
                                                // shows the latest-version toast instead of a
                                                // dialog.
                                                updateDialog = UpdateDialog(
                                                    this@MineActivity,
                                                    info.versionId!!,
                                                    info.versionBody!!,
                                                    info.downloadUrl!!,
                                                    info.mustUpdate!!
                                                )
                                                updateDialog!!.show()
                                            } else {
                                                ToastUtils.show("您已是最新版本")
                                            }
                                        }
                                    } else {
                                        ToastUtils.show("您已是最新版本")
                                    }
                                } else {
                                    ToastUtils.show("您已是最新版本")
                                }
                            } catch (e: Exception) {
                                ToastUtils.show("您已是最新版本")
                            }
                        }
                    }

                    "撤销协议" -> {
                        // Reused like cancelDialog; confirming schedules the same three-second
                        // logout through the shared runnable.
                        logoutDialog = logoutDialog ?: PrivacyRevokeDialog(this@MineActivity)
                        logoutDialog?.apply {
                            setOnClickListen(object : PrivacyRevokeDialog.OnConfirmListener {
                                override fun onClick() {
                                    Toast.makeText(
                                        this@MineActivity,
                                        "已撤销协议，3s后将自动退出应用",
                                        Toast.LENGTH_SHORT
                                    ).show()

                                    delayHandler.postDelayed(logoutRunnable, 3000)
                                }
                            })
                        }
                        logoutDialog?.show()
                    }

                    "注销账号" -> {
                        // Type 0 is the first of two confirmations; confirming it chains into the
                        // type 1 dialog in showCancelAccountDialog, and only that second confirm
                        // schedules logout.
                        cancelAccountDialog =
                            cancelAccountDialog ?: AccountCancelDialog(this@MineActivity, 0)
                        cancelAccountDialog?.apply {
                            setOnConfirmListener(object : AccountCancelDialog.OnConfirmListener {
                                override fun onConfirm() {
                                    showCancelAccountDialog()
                                }
                            })
                        }
                        cancelAccountDialog?.show()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Clears the list first, so calling it again rebuilds the list instead of appending
     * duplicates. The insertion order sets the grid position, and each name has to match a branch
     * in onItemClick.
     */
    fun initMenuItems() {
        menuItems.clear()
        menuItems.add(MenuItem("用户协议", R.mipmap.icon_agree))
        menuItems.add(MenuItem("隐私协议", R.mipmap.icon_yingse))
        menuItems.add(MenuItem("关于我们", R.mipmap.icon_wus_about))
        menuItems.add(MenuItem("意见反馈", R.mipmap.icon_yij_yjfk))
        menuItems.add(MenuItem("第三方SDK", R.mipmap.icon_disan_sdk))
        menuItems.add(MenuItem("个人信息", R.mipmap.icon_germe))
        menuItems.add(MenuItem("检测更新", R.mipmap.icon_jiench))
        menuItems.add(MenuItem("撤销协议", R.mipmap.icon_set_check))
        menuItems.add(MenuItem("注销账号", R.mipmap.icon_zhub))
        menuItems.add(MenuItem("文件记录", R.mipmap.icon_file_records))

        // setList replaces the adapter's data with these ten entries.
        adapter.setList(menuItems)
        adapter.notifyDataSetChanged()
    }

    fun setupLogoutAndPhoto() {
        refreshLoginState()
        ClickDelegate.bind(findViewById<AppCompatTextView>(R.id.tv_logout), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                BannerHelper.guardLogin(this@MineActivity) {
                    // Logging out here only clears the three login keys and refreshes the views.
                    // Unlike performLogout, push stays on and no activity finishes.
                    if (BannerHelper.isLoggedIn()) {
                        MmkvUtils.put("is_login", false)
                        MmkvUtils.put("login_token", "")
                        MmkvUtils.put("login_phone", "")
                        refreshLoginState()
                    } else {
                        startActivityForResult(Intent(this@MineActivity, PhoneLoginActivity::class.java), 100)
                    }
                }
            }
        })
        ClickDelegate.bind(findViewById<ImageView>(R.id.im_photo), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                // The avatar only acts while logged out; it then opens the login screen with
                // request code 100.
                if (!BannerHelper.isLoggedIn()) {
                    BannerHelper.guardLogin(this@MineActivity) {
                        startActivityForResult(Intent(this@MineActivity, PhoneLoginActivity::class.java), 100)
                    }
                }
            }
        })
    }

    /**
     * When logged in with no stored phone, tv_phone keeps whatever text it already had. When
     * logged out, the placeholder is shown and the logout button is hidden.
     */
    private fun refreshLoginState() {
        if (BannerHelper.isLoggedIn()) {
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.VISIBLE
            if (!MmkvUtils.getString("login_phone").isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_phone).text =
                    BannerHelper.maskPhone(MmkvUtils.getString("login_phone"))
            }
        } else {
            findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    override fun initCore(savedInstanceState: Bundle?) {

        // Paired with onResume, which clears this flag on the first resume.
        MmkvUtils.put("isFirst3", true)

        ImmersiveHelper.apply(this, findViewById<android.widget.LinearLayout>(R.id.rl_pro_top))
        ImmersiveHelper.setLight(this, false)
        // The button's selected state starts from the stored push preference.
        findViewById<ImageButton>(R.id.iv_check).isSelected =
            PushPreferences.instance().isPersonPushEnabled()

        BannerHelper.bindCheck(findViewById<ImageButton>(R.id.iv_check)) {
            BannerHelper.guardLogin(this) {
            }
            // The selected state is flipped and the new value is written to PushPreferences, so
            // the view and the stored setting stay equal.
            findViewById<ImageButton>(R.id.iv_check).isSelected =
                !findViewById<ImageButton>(R.id.iv_check).isSelected
            PushPreferences.instance()
                .setPersonPushEnabled(findViewById<ImageButton>(R.id.iv_check).isSelected)
        }

        // Has to come before initMenuItems, which uses the lateinit adapter.
        adapter = MineAdapter()
        // Four columns: the ten menu items fill two full rows and two items on a third.
        findViewById<RecyclerView>(R.id.rv_service).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_service).adapter = adapter
        initMenuItems()

        // 设置返回按钮点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // 执行返回操作
            finishWithBack()
        }

        val tvbeian = findViewById<TextView>(R.id.tv_beian)
        // Plain assignment replaces all of the paint's flags with the underline flag alone.
        tvbeian.paint.flags = android.graphics.Paint.UNDERLINE_TEXT_FLAG


        // Opens the record-query page in a web view titled 备案, behind the same login guard as the
        // menu.
        ClickDelegate.bind(findViewById<LinearLayout>(R.id.ll_beian), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                BannerHelper.guardLogin(this@MineActivity) {
                    WebNavigator.openWebView(
                        this@MineActivity,
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案"
                    )
                }
            }
        })
        // Runs last, after the views are bound; it also calls refreshLoginState, so the phone text
        // and logout button match the stored login on first display.
        setupLogoutAndPhoto()
    }

    @RequiresApi(23)
    override fun initData() {
    }
}
