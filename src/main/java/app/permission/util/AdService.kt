// Stand-in for the ad service (top-level forms): no ad is shown, the ad slot stays collapsed and each block runs at once.
// getPermissions and requestPermissions at the end are the app's own.
package app.permission.util

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * Passes the default slot 1 on to BannerHelper.showBanner, which only hides the container.
 */
fun Activity.showBanner(container: View?) = BannerHelper.showBanner(this, container)

fun Activity.withAd(block: () -> Unit) = block()

/**
 * adId and type are ignored, and block runs on the caller's thread before this returns.
 */
fun Activity.showInterstitialAd(adId: String, type: Int, block: () -> Unit) = block()

fun Activity.showVideoAd(adId: String, type: Int, block: () -> Unit) = block()

fun Activity.showRewardVideo(block: () -> Unit) = block()

/**
 * The JvmName stops this extension from clashing on the JVM with the top-level confirmAction
 * below, since both compile to a static method taking an Activity and a function.
 */
@JvmName("confirmActionOn")
fun Activity.confirmAction(block: () -> Unit) = block()

fun confirmAction(activity: Activity?, block: () -> Unit) = block()

fun interstitialAdId() = "interstitial"

fun videoAdId() = "video"

fun getPermissions() = storagePermissions()

/**
 * Passes -1 as the settings-screen result code.
 */
fun FragmentActivity.requestPermissions(permissions: Array<out String>, requestType: Int, granted: () -> Unit) =
    checkPermission(permissions, requestType, -1, granted)
