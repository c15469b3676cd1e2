/*
 * Shows a result screen after a power or speed action, choosing a title and two lines of text by
 * the int extra "from_statu". initCore reads the extras, styles the title and status bars, and
 * shows a banner. A when block then fills three TextViews, and several branches insert figures
 * from BannerHelper.randomInRange, styled through Html.fromHtml. Each branch keeps its own
 * last-run timestamp in PrefsUtil and compares it with a 30-minute window, both to limit
 * PowerEvent posts and, in most branches, to pick which text appears. The back icon and the back
 * key both just finish the activity.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.os.Bundle
import android.text.Html
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.permission.util.BannerHelper
import app.privacy.PushPreferences
import com.app.userprofile.PowerEvent
import com.altetor.mjsnxbsd.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.zj.magnifier.moremultiple.R
import org.greenrobot.eventbus.EventBus
import java.util.Date
import java.util.Random

class PowerGuideActivity : BaseActivity() {
    /**
     * Set from the intent in initCore; only branches 6 to 9 read it, to decide whether to log an
     * analytics event.
     */
    @JvmField
    var ifFromGuidePage = false
    /**
     * Defaults to 1 when the extra is absent; a value outside 1 to 11 matches no branch, so the
     * layout's own texts stay and no event is posted.
     */
    @JvmField
    var fromStatus = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_power_guide
    }

    /**
     * Finishes directly without calling super, and the back icon handler below reuses this.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initCore(savedInstanceState: Bundle?) {
        // Written every time this screen opens, not only on the first visit.
        PrefsUtil.put("isFirst", true)
        ImmersiveHelper.applyTitleBar(
            this,
            findViewById<RelativeLayout>(R.id.rl_com_title)
        )
        ImmersiveHelper.setLightStatusBar(this, false)
        // Both extras are read before the when block because its branches depend on them; senders
        // must use the exact keys, including "from_statu".
        ifFromGuidePage = intent.getBooleanExtra("ifFromGuidePage", false)
        fromStatus = intent.getIntExtra("from_statu", 1)
        intent.getStringExtra("bigCleanNumber")
        BannerHelper.showBanner(this, findViewById<FrameLayout>(R.id.fl_g_a))
        // Each result is counted and reported at most once every 30 minutes
        when (fromStatus) {
            1 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "屏幕省电完成"
                findViewById<TextView>(R.id.tv_text).text = "屏幕异常已修复"
                findViewById<TextView>(R.id.tv_text1).text = "屏幕省电已开启"
                // The window is 1000 * 60 * 30 = 1,800,000 ms. For example, if the last run was
                // stored at 10:00 and now is 10:20, the gap is 1,200,000 ms, so nothing is posted;
                // at 10:31 the gap passes the window, the time is re-stored and the event is
                // posted. In branches 1, 2, 3 and 5 the texts stay the same either way.
                if (Date().time - PrefsUtil.getLong("guide_pmsd_time") >= 1000 * 60 * 30) {
                    PrefsUtil.put("guide_pmsd_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            2 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "过充保护完成"
                findViewById<TextView>(R.id.tv_text).text = "过充保护已开启"
                findViewById<TextView>(R.id.tv_text1).text = "减少电池硬件损坏"
                // Uses its own key, so the window for this branch runs apart from the other
                // branches.
                if (Date().time - PrefsUtil.getLong("guide_gcbh_time") >= 1000 * 60 * 30) {
                    PrefsUtil.put("guide_gcbh_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            3 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "电池碎片清理完成"
                // The number comes from BannerHelper.randomInRange and sits inside font and big
                // tags, so it shows enlarged in the given colour.
                val content =
                    "<font color='#FFE800'><big>${BannerHelper.randomInRange(2, 15)}个</big></font>垃圾碎片已清理"
                // Html.fromHtml turns the tags into styled spans; assigning the raw string would
                // show the tags as text.
                findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(content)
                findViewById<TextView>(R.id.tv_text1).text = "整理碎片，提升电池实际容量"
                // The generated count is shown on every visit, but the event is still limited to
                // once per window.
                if (Date().time - PrefsUtil.getLong("guide_dcsp_time") >= 1000 * 60 * 30) {
                    PrefsUtil.put("guide_dcsp_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            4 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "网络耗电优化完成"
                // Here the check is the other way round: inside the window a fixed text appears
                // and nothing is posted, and only after it has passed is a figure generated, the
                // time stored and the event posted. Branches 6 to 11 follow the same pattern.
                if (Date().time - PrefsUtil.getLong("guide_wlhd_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "应用网络请求正常"
                    findViewById<TextView>(R.id.tv_text1).text = "网络耗电已优化"
                } else {
                    val content =
                        "待机时长增加<font color='#FFE800'><big>${BannerHelper.randomInRange(15, 29)}分钟</big></font>"
                    findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(content)
                    findViewById<TextView>(R.id.tv_text1).text = "网络耗电已优化"
                    PrefsUtil.put("guide_wlhd_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            5 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "手机加速完成"
                val content =
                    "手机已提速<font color='#FFE800'><big>${BannerHelper.randomInRange(11, 39)}%</big></font>"
                findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(content)
                // Both lines in this branch take new figures on every visit, whether or not the
                // window has passed.
                findViewById<TextView>(R.id.tv_text1).text =
                    "已为您释放${BannerHelper.randomInRange(400, 700)}M内存"
                if (Date().time - PrefsUtil.getLong("guide_sjjs_time") >= 1000 * 60 * 30) {
                    PrefsUtil.put("guide_sjjs_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            6 -> {
                // The analytics event name differs for each branch and is sent only when the
                // caller set ifFromGuidePage.
                if (ifFromGuidePage) {
                    MobclickAgent.onEvent(this, "sjjs_result")
                }
                findViewById<TextView>(R.id.tv_common_title).text = "系统耗电优化完成"
                if (Date().time - PrefsUtil.getLong("guide_xthdyh_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "未发现系统异常"
                    findViewById<TextView>(R.id.tv_text1).text = "定期检测，提升电池健康"
                } else {
                    val content =
                        "已清除<font color='#FFE800'><big>${BannerHelper.randomInRange(2, 15)}个</big></font>耗电插件"
                    findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(content)
                    findViewById<TextView>(R.id.tv_text1).text = "定期检测，提升电池健康"
                    PrefsUtil.put("guide_xthdyh_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            7 -> {
                if (ifFromGuidePage) {
                    MobclickAgent.onEvent(this, "bdcs_result")
                }
                findViewById<TextView>(R.id.tv_common_title).text = "省电管理优化完成"
                if (Date().time - PrefsUtil.getLong("guide_sdgl_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "未发现耗电应用程序"
                    findViewById<TextView>(R.id.tv_text1).text = "省电中，目前手机状态佳"
                } else {
                    val content =
                        "已关闭<font color='#FFE800'><big>${BannerHelper.randomInRange(2, 9)}个</big></font>高耗电程序"
                    findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(content)
                    findViewById<TextView>(R.id.tv_text1).text =
                        "延长待机时间${BannerHelper.randomInRange(20, 40)}分钟"
                    PrefsUtil.put("guide_sdgl_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            8 -> {
                if (ifFromGuidePage) {
                    MobclickAgent.onEvent(this, "sjjw_result")
                }
                // This branch shows fixed texts only; the window decides which pair appears.
                findViewById<TextView>(R.id.tv_common_title).text = "电池健康保护"
                if (Date().time - PrefsUtil.getLong("guide_dcjkbh_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "电池已达最佳状态"
                    findViewById<TextView>(R.id.tv_text1).text = "定期检测，手机电池更耐用"
                } else {
                    findViewById<TextView>(R.id.tv_text).text = "电池保护中"
                    findViewById<TextView>(R.id.tv_text1).text = "异常放电已修复"
                    PrefsUtil.put("guide_dcjkbh_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            9 -> {
                if (ifFromGuidePage) {
                    MobclickAgent.onEvent(this, "dcjc_result")
                }
                findViewById<TextView>(R.id.tv_common_title).text = "游戏耗电优化完成"
                if (Date().time - PrefsUtil.getLong("guide_yxhd_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "游戏场景优化已完成"
                    findViewById<TextView>(R.id.tv_text1).text = "游戏中检测电池温度"
                } else {
                    findViewById<TextView>(R.id.tv_text).text = "耗电异常已优化"
                    findViewById<TextView>(R.id.tv_text1).text = "游戏中检测电池温度"
                    PrefsUtil.put("guide_yxhd_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            10 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "手机降温完成"
                if (Date().time - PrefsUtil.getLong("guide_cool_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "降温已完成"
                    findViewById<TextView>(R.id.tv_text1).text = "试试别的炫酷功能吧"
                } else {

                    var changeTemperature = 0

                    // The stored value is turned into an Int before the range test. For example,
                    // 35 falls in 30..40, and nextInt(4) + 1 gives a drop of 1 to 4; 42 gives 4 to
                    // 7; anything below 30 leaves the drop at 0, so the text shows 0°C.
                    if (PushPreferences.instance().value.toInt() in 30..40) {
                        changeTemperature = Random().nextInt(4) + 1
                    } else if (PushPreferences.instance().value.toInt() > 40) {
                        changeTemperature = Random().nextInt(4) + 4
                    }
                    // Writing the lowered value back means the next visit after the window starts
                    // from the lower number and may move into a smaller band.
                    PushPreferences.instance().value =
                        PushPreferences.instance().value - changeTemperature
                    // The shown figure is exactly the amount taken off the stored value.
                    findViewById<TextView>(R.id.tv_text).text = "成功降温了$changeTemperature°C"
                    findViewById<TextView>(R.id.tv_text1).text = "降温后等待60s效果将达到最佳哦！"
                    // The time is stored only in this branch, so visits within the window show the
                    // fixed texts and change nothing.
                    PrefsUtil.put("guide_cool_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }

            11 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "视频耗电优化完成"
                if (Date().time - PrefsUtil.getLong("guide_sphd_time") < 1000 * 60 * 30) {
                    findViewById<TextView>(R.id.tv_text).text = "耗电优化已完成"
                    findViewById<TextView>(R.id.tv_text1).text = "视频下载，播放更省电"
                } else {
                    // The percentage is generated only outside the window, together with the
                    // timestamp update and the event post.
                    val content =
                        "视频播放可节省<font color='#FFE800'><big>${BannerHelper.randomInRange(2, 9)}%</big></font>电量"
                    findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(content)
                    findViewById<TextView>(R.id.tv_text1).text = "视频下载，播放更省电"
                    PrefsUtil.put("guide_sphd_time", System.currentTimeMillis())
                    EventBus.getDefault().post(PowerEvent(0, 1, null))
                }
            }
        }
        // ClickDelegate routes the title bar's back icon to onBackPressed, so both exits close the
        // screen the same way.
        ClickDelegate.bind(findViewById<ImageView>(R.id.iv_com_back), object : ClickDelegate.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })
    }

    /**
     * Left empty; all setup for this screen happens in initCore.
     */
    override fun initData() {
    }

    /**
     * Only calls super; BaseActivity is expected to run getLayoutId and initCore from its own
     * code.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
