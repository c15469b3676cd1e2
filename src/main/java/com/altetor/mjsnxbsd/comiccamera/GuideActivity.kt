/*
 * Shows the running apps as a selectable six-column grid, along with a normal or high temperature
 * state. It moves on to CoolingActivity when the user taps the commit button or when a six-second
 * countdown ends. Both paths go through goCooling, which shows an ad first and passes on the
 * ifFromGuidePage flag read from the intent. The activity registers with EventBus in initCore and
 * unregisters in onDestroy, and each PowerEvent re-checks the temperature state on the main
 * thread. The timer is kept in a field so that a tap or onDestroy can cancel it.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.userprofile.AppInfo
import com.app.userprofile.PowerEvent
import com.altetor.mjsnxbsd.base.BaseActivity
import com.ui.adapter.IconListAdapter
import com.zj.magnifier.moremultiple.R

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.internals.AnkoInternals

import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.MmkvUtils
import app.permission.util.BannerHelper
import app.privacy.PushPreferences

class GuideActivity : BaseActivity() {
    private val appAdapter: IconListAdapter = IconListAdapter(this)
    private var timer: CountDownTimer? = null
    /**
     * Read from the ifFromGuidePage intent extra in initCore, defaulting to false, and forwarded
     * unchanged to CoolingActivity.
     */
    var fromGuidePage = false
        private set

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
        // Pairs with the register call in initCore. Without it, EventBus keeps a reference to the
        // destroyed activity and keeps delivering PowerEvent to it.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: PowerEvent) {
        updateTemperature()
    }

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun initView() {
        ImmersiveHelper.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<RecyclerView>(R.id.app_list).layoutManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.app_list).adapter = appAdapter
        // 应用后台列表
        val apps = BannerHelper.getRunningApps(this)
        findViewById<AppCompatTextView>(R.id.tv_app_number).text =
            apps.size.toString() + "个运行中的软件发热"
        appAdapter.setList(apps)
        // Tapping a cell flips that app's selected flag and redraws only that position; nothing
        // else in this class reads the selection.
        appAdapter.setOnItemClick { pos, item ->
            val appInfo: AppInfo = appAdapter.data.get(pos)
            appInfo.setSelect(!appInfo.isSelect())
            if (appAdapter != null) {
                appAdapter.notifyItemChanged(pos)
            }
        }

        /**显示广告*/
        val bannerContainer: FrameLayout = findViewById<FrameLayout>(R.id.fl_n)
        BannerHelper.showBanner(this, bannerContainer)
    }

    private fun goCooling() {
        // A tap ends the countdown, so its end does not cool a second time.
        timer?.cancel()
        BannerHelper.showAd(this) {
            AnkoInternals.internalStartActivity(
                this@GuideActivity,
                CoolingActivity::class.java,
                arrayOf(Pair("ifFromGuidePage", fromGuidePage))
            )
            finish()
        }
    }

    override fun initCore(savedInstanceState: Bundle?) {
        MmkvUtils.put("isFirst", true)
        MmkvUtils.put("isFirst1", true)
        findViewById<TextView>(R.id.tv_title).text = "手机降温"
        fromGuidePage = getIntent().getBooleanExtra("ifFromGuidePage", false)
        findViewById<AppCompatTextView>(R.id.tv_number).text =
            PushPreferences.instance().getValue().toInt().toString()
        // 注册事件扩展
        EventBus.getDefault().register(this)
        ClickDelegate.setOnClick(
            findViewById<ImageView>(R.id.iv_back),
            object : ClickDelegate.OnClickListener {
                override fun onClick() {
                    onBackPressed()
                }
            })
        ClickDelegate.setOnClick(
            findViewById<TextView>(R.id.tv_commit),
            object : ClickDelegate.OnClickListener {
                override fun onClick() {
                    goCooling()
                }
            })
        updateTemperature()
        startCountdown()
    }

    private fun startCountdown() {
        // Runs 6000 ms with 1000 ms ticks, and each tick shows the remaining time using integer
        // division. For example, 4990 ms remaining gives 4, so the label reads 4S. A tick under
        // 1000 ms gives 0 and is skipped, which leaves the last label in place until onFinish
        // calls goCooling.
        timer = object : CountDownTimer(6000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = (millisUntilFinished / 1000).toInt()
                if (second == 0) {
                    return
                }
                findViewById<TextView>(R.id.tv_commit).text =
                    "立即降温(" + second + "S)"
            }

            override fun onFinish() {
                goCooling()
            }
        }.start()
    }

    private fun updateTemperature() {
        // cooled within the last 30 minutes
        if (Date().time - MmkvUtils.getLong("guide_cool_time") < 30 * 60 * 1000) {
            findViewById<LinearLayoutCompat>(R.id.ll_top_info).setBackground(resources.getDrawable(R.mipmap.bg_guide_temp_normal))
            findViewById<AppCompatTextView>(R.id.tv_tip).text = "手机温度正常"
        } else {
            findViewById<LinearLayoutCompat>(R.id.ll_top_info).setBackground(resources.getDrawable(R.mipmap.bg_guide_temp_high))
            findViewById<AppCompatTextView>(R.id.tv_tip).text = "手机温度过高"
        }
    }
}
