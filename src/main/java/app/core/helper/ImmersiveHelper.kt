/*
 * Every function here ends in one of three ImmersionBar calls: setup(activity, view) for a top
 * view, setStatusBarDark for the status-bar font shade, and setup(activity) for a transparent bar.
 * Every other name forwards its arguments unchanged to one of these three. Only the three carry
 * @JvmStatic, so Java code calls the forwarding names through ImmersiveHelper.INSTANCE. The
 * typealiases at the end add no behavior of their own, so a change to one of the three reaches
 * every alias.
 */
package app.core.helper

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status-bar helper over ImmersionBar: pad a top bar by the status-bar height, set the
 * status-bar font dark or light, make the status bar transparent. The other names screens call
 * it by (TitleBarHelper, StatusBarUtils) are this helper.
 */
object ImmersiveHelper {

    /**
     * Hands the view straight to ImmersionBar.setTitleBar without building or applying a bar
     * config; a null view is passed on as it is.
     */
    @JvmStatic
    fun setup(activity: Activity, view: View?) = ImmersionBar.setTitleBar(activity, view)

    /**
     * Chains statusBarDarkFont onto ImmersionBar.with and applies it with init; true asks for a
     * dark status-bar font.
     */
    @JvmStatic
    fun setStatusBarDark(activity: Activity, dark: Boolean) =
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()

    @JvmStatic
    fun setup(activity: Activity) = ImmersionBar.with(activity).transparentStatusBar().init()

    /**
     * All of these take the same activity and view and return setup's result, so any one of them
     * can stand in for another.
     */
    fun setTitleBarPadding(activity: Activity, view: View?) = setup(activity, view)
    fun fitTopLayout(activity: Activity, view: View?) = setup(activity, view)
    fun fitTitleBar(activity: Activity, view: View?) = setup(activity, view)
    fun apply(activity: Activity, view: View?) = setup(activity, view)
    fun applyTo(activity: Activity, view: View?) = setup(activity, view)
    fun applyTop(activity: Activity, view: View?) = setup(activity, view)
    fun applyTopInset(activity: Activity, view: View?) = setup(activity, view)
    fun applyTopPadding(activity: Activity, view: View?) = setup(activity, view)
    fun applyTitle(activity: Activity, view: View?) = setup(activity, view)
    fun applyTitleBar(activity: Activity, view: View?) = setup(activity, view)
    fun applyImmersive(activity: Activity, view: View?) = setup(activity, view)
    fun setupTopBar(activity: Activity, view: View?) = setup(activity, view)
    fun setupTitleBar(activity: Activity, view: View?) = setup(activity, view)
    fun adapt(activity: Activity, view: View?) = setup(activity, view)
    fun adjust(activity: Activity, view: View?) = setup(activity, view)
    fun attach(activity: Activity, view: View?) = setup(activity, view)
    fun bind(activity: Activity, view: View?) = setup(activity, view)
    fun fitStatusBar(activity: Activity, view: View?) = setup(activity, view)
    fun fitTopView(activity: Activity, view: View?) = setup(activity, view)
    fun setImmersive(activity: Activity, view: View?) = setup(activity, view)
    fun setPaddingTop(activity: Activity, view: View?) = setup(activity, view)

    /**
     * Each passes dark through unchanged, so true means a dark font under every name,
     * setStatusBarLight and setFullScreen included.
     */
    fun setStatusBar(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)
    fun setStatusBarLight(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)
    fun setLightStatusBar(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)
    fun setLightStatus(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)
    fun setLight(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)
    fun setFullScreen(activity: Activity, dark: Boolean) = setStatusBarDark(activity, dark)

    fun immerse(activity: Activity) = setup(activity)
    fun applyImmersive(activity: Activity) = setup(activity)
    fun enable(activity: Activity) = setup(activity)
}

typealias TitleBarHelper = ImmersiveHelper
typealias StatusBarUtils = ImmersiveHelper
