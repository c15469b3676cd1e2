/*
 * Application entry point that sets up storage, dependency injection, channel tagging and
 * analytics, and tracks activities. In every process, onCreate initialises MMKV, publishes the
 * context through the companion object, and on Android P or later gives WebView a per-process data
 * directory. It then stops unless /proc/self/cmdline names the main process. Only the main process
 * starts Koin and stores the channel name. Once the privacy agreement is accepted, it also starts
 * Umeng, which registers this class for the activity callbacks that feed AppManager.
 */
package com.cyvefen.zbxnfa

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import app.core.helper.AppManager
import app.core.helper.ChannelUtils
import app.core.helper.MmkvUtils
import app.di.modules.AppModules
import app.privacy.AgreementPrefs
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class MagnifierApp : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * The main-process check compares against this string, not packageName, so it must match the
     * launched process name exactly.
     */
    val mainProcessName: String = "com.zj.magnifier.moremultiple"

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so that classes in secondary dex files can be loaded by the
        // initialisation there.
        MultiDex.install(base)
    }

    override fun onActivityPaused(activity: Activity) {
        // Do nothing.
    }

    override fun onActivityDestroyed(activity: Activity) {
        AppManager.getInstance().finishActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Called on every resume, not once per creation, so the same activity reaches addActivity
        // each time it returns to the foreground.
        AppManager.getInstance().addActivity(activity) // 加入activity管理器
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so the companion accessors work for all code that follows; reading
        // CONTEXT before this throws IllegalStateException.
        CONTEXT = applicationContext
        instance = this
        //使用MMKV
        MMKV.initialize(this)
        //进程名与包名不同时为WebView设置独立的数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            // From P on, processes may not share one WebView data directory. A process named
            // app:web, for example, differs from package app and gets the suffix app:web.
            if (packageName != processName)
                WebView.setDataDirectorySuffix(processName!!)
        }
        //不是主进程不初始化
        if (!TextUtils.equals(mainProcessName, getProcessName(this))) {
            return
        }

        //第三方服务的初始化
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@MagnifierApp)
            modules(AppModules.all())
        }
        initAnalyticsChannel() //初始化应用渠道

        //隐私协议通过则开始初始化
        if (AgreementPrefs.getAgreementStatus()) {
            initUmeng()
        }
    }

    //获取当前进程名
    fun getProcessName(context: Context): String? {
        try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            // cmdline holds the name padded with NUL bytes and no newline. Trimming characters at
            // or below ' ' removes the NULs, since NUL sorts below space.
            return reader.readLine().trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null result also fails the main-process comparison, so onCreate returns early.
        return null
    }

    //应用渠道初始化
    fun initAnalyticsChannel() {
        val channel = ChannelUtils.getChannelName(this)
        // Runs on every main-process start, even before the privacy agreement is accepted.
        MmkvUtils.put("cpt_chl", channel)
    }

    /**
     * 初始化友盟SDK
     */
    fun initUmeng() {
        val channel = ChannelUtils.getChannelName(this)
        //预初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel)
        //初始化
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtils.getChannelName(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // Registering here ties activity tracking to Umeng start-up, so AppManager receives
        // activities only after consent.
        registerActivityLifecycleCallbacks(this)

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        // Do nothing.
    }

    override fun onActivityStopped(activity: Activity) {
        // Do nothing.
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Do nothing.
    }

    companion object {
        var CONTEXT: Context by Delegates.notNull()

        @JvmStatic
        lateinit var instance: MagnifierApp

        /**
         * This property and every accessor below return the same CONTEXT, the application context
         * set in onCreate.
         */
        val contextQualifier: Context get() = CONTEXT

        @JvmName("app")
        fun getInstance(): MagnifierApp = instance

        @JvmStatic
        fun getContext(): Context = CONTEXT

        @JvmStatic
        fun getAppContext(): Context = CONTEXT
    }

    fun getContextQualifier(): Context = CONTEXT
}
