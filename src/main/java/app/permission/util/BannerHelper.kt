// Stand-in, in part, for the ad service: BannerHelper's banner and "after the ad" members (see below); the rest is the app's own.
package app.permission.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.core.helper.ChannelUtils
import app.core.helper.MmkvUtils
import java.io.File
import app.permission.util.cameraPermissions as cameraPermissionArray
import app.permission.util.copyFile as copyFileTo
import app.permission.util.isLoggedIn as isLoginStored
import app.permission.util.rotateBitmap as rotateBy
import app.permission.util.saveBitmap as saveBitmapTo
import app.permission.util.storagePermissions as storagePermissionArray

/**
 * The helpers of this package, and the ad service's stand-in: no ad is shown, an ad slot stays
 * collapsed, and every "after the ad" block runs at once.
 */
object BannerHelper {

    // ---- ad stand-in: banners ----

    fun showBanner(activity: Activity?, container: View?, slot: Int = 1) {
        // activity and slot are ignored. A null container does nothing, and GONE means the
        // container takes no layout space.
        container?.visibility = View.GONE
    }

    /**
     * All these names behave exactly like showBanner. EditDecisionsDialog calls initBanner, and
     * EditTitleDialog calls showBanner.
     */
    fun show(activity: Activity?, container: View?, slot: Int = 1) = showBanner(activity, container, slot)
    fun loadBanner(activity: Activity?, container: View?, slot: Int = 1) = showBanner(activity, container, slot)
    fun initBanner(activity: Activity?, container: View?, slot: Int = 1) = showBanner(activity, container, slot)
    fun setupBanner(activity: Activity?, container: View?, slot: Int = 1) = showBanner(activity, container, slot)
    fun bindBanner(activity: Activity?, container: View?, slot: Int = 1) = showBanner(activity, container, slot)
    fun showAd(activity: Activity?, container: View?) = showBanner(activity, container)

    // ---- ad stand-in: interstitial/video before an action; the action runs ----

    fun show(activity: Activity?, block: () -> Unit) = block()
    /**
     * These names all run block synchronously and ignore activity, so a null activity is accepted.
     */
    fun showAd(activity: Activity?, block: () -> Unit) = block()
    fun showSelectAd(activity: Activity?, block: () -> Unit) = block()
    fun showSaveAd(activity: Activity?, block: () -> Unit) = block()
    fun showInterstitial(activity: Activity?, block: () -> Unit) = block()
    fun showBeforeSpin(activity: Activity?, block: () -> Unit) = block()
    fun runWithBanner(activity: Activity?, block: () -> Unit) = block()
    fun execute(activity: Activity?, block: () -> Unit) = block()
    fun runAction(activity: Activity?, block: () -> Unit) = block()
    fun runSafely(activity: Activity?, block: () -> Unit) = block()
    fun checkAndRun(activity: Activity?, block: () -> Unit) = block()
    fun openNote(activity: Activity?, block: () -> Unit) = block()
    fun confirm(activity: Activity?, block: () -> Unit) = block()
    /** Asks to confirm deleting [count] packages, then runs [block]. */
    fun startClean(activity: Activity?, count: Int, block: () -> Unit) =
        app.ui.dialog.DeleteConfirmDialog(activity!!, count).apply {
            // Unlike its neighbours, startClean defers block until the delete dialog's confirm. A
            // null activity throws at the !! before any dialog is built.
            setOnConfirmListener(object : app.ui.dialog.DeleteConfirmDialog.OnConfirmListener {
                override fun onConfirm() = block()
            })
        }.show()
    fun bind(activity: Activity?, block: () -> Unit) = block()
    fun bindWithCheck(activity: Activity?, block: () -> Unit) = block()
    fun bindSave(activity: Activity?, block: () -> Unit) = block()
    fun bindSelect(activity: Activity?, block: () -> Unit) = block()
    fun bindClick(activity: Activity?, block: () -> Unit) = block()
    fun runAfterCheck(activity: Activity?, block: () -> Unit) = block()
    fun runWithActivity(activity: Activity?, block: () -> Unit) = block()
    fun checkPermission(activity: Activity?, block: () -> Unit) = block()

    // ---- permissions ----

    fun cameraPermission() = cameraPermissionArray()
    /**
     * Every name here returns one of the two shared arrays from AppUtils, not a fresh copy.
     */
    fun cameraPermissions() = cameraPermissionArray()
    fun storagePermissions() = storagePermissionArray()
    fun getPermissions() = storagePermissionArray()
    fun albumPermissions() = storagePermissionArray()

    /** Storage permission, then the block. */
    fun requestPermission(context: FragmentActivity, granted: () -> Unit) =
        context.checkPermission(storagePermissionArray(), 0, -1, granted)

    /** requestCode is the dialogs' permission type (0/1 storage, 2 camera); activityRequestCode the settings screen's. */
    fun requestPermission(
        context: FragmentActivity, permissions: Array<out String>, requestCode: Int = 0,
        activityRequestCode: Int = -1, granted: () -> Unit
    ) = context.checkPermission(permissions, requestCode, activityRequestCode, granted)

    /**
     * requestPermissions and requestPermissionWithAction differ from requestPermission only by
     * name, and all of them end in checkPermission.
     */
    fun requestPermissions(
        context: FragmentActivity, permissions: Array<out String>, requestCode: Int = 0,
        activityRequestCode: Int = -1, granted: () -> Unit
    ) = requestPermission(context, permissions, requestCode, activityRequestCode, granted)

    fun requestPermissionWithAction(
        context: FragmentActivity, permissions: Array<out String>, requestCode: Int = 0,
        activityRequestCode: Int = -1, granted: () -> Unit
    ) = requestPermission(context, permissions, requestCode, activityRequestCode, granted)

    /**
     * requestAlbum and requestTake pass type as the dialog type and -1 as the settings result
     * code.
     */
    fun requestAlbum(context: FragmentActivity, permissions: Array<out String>, type: Int, granted: () -> Unit) =
        requestPermission(context, permissions, type, -1, granted)

    fun requestTake(context: FragmentActivity, permissions: Array<out String>, type: Int, granted: () -> Unit) =
        requestPermission(context, permissions, type, -1, granted)

    /** Camera/location request with the tip dialog on top. */
    fun applyPermission(context: FragmentActivity, permissions: Array<out String>, requestCode: Int, granted: () -> Unit) =
        context.checkAndRequest(permissions, requestCode, granted)

    /**
     * Uses the storage permissions with type 0. A null activity, or one that is not a
     * FragmentActivity, leaves block unrun and returns null.
     */
    fun withPermission(activity: Activity?, block: () -> Unit) = (activity as? FragmentActivity)?.let { requestPermission(it, block) }
    fun withPermissionComplete(activity: Activity?, block: () -> Unit) = withPermission(activity, block)
    fun runWithPermission(activity: Activity?, block: () -> Unit) = withPermission(activity, block)

    /** After the all-files settings screen: the block runs when access is granted. */
    fun openIfGranted(activity: Activity?, block: () -> Unit) = showStorageResult(block)
    /**
     * activity is ignored by these names; they only re-check all-files access through
     * showStorageResult.
     */
    fun afterActivityResult(block: () -> Unit) = showStorageResult(block)
    fun runIfGranted(block: () -> Unit) = showStorageResult(block)
    fun runWhenReady(block: () -> Unit) = showStorageResult(block)

    // ---- images and files ----

    fun getExifDegree(path: String?) = readExifRotation(path)
    /**
     * All three names read the same EXIF rotation, in degrees 0, 90, 180 or 270.
     */
    fun readRotation(path: String?) = readExifRotation(path)
    fun readPictureDegree(path: String?) = readExifRotation(path)
    fun rotateBitmap(bitmap: Bitmap?, degree: Int) = rotateBy(bitmap, degree)
    fun applyOrientation(bitmap: Bitmap?, degree: Int) = rotateBy(bitmap, degree)
    /**
     * rotate takes the degree first and recycles the input when a new bitmap is made. rotateBitmap
     * and applyOrientation keep the input alive.
     */
    fun rotate(degree: Int, bitmap: Bitmap?) = rotateAndRecycle(degree, bitmap)
    fun saveBitmap(bm: Bitmap, f: File?) = saveBitmapTo(bm, f)
    fun save(bm: Bitmap, f: File?) = saveBitmapTo(bm, f)
    fun copyFile(oldPath: String?, newPath: String?) = copyFileTo(oldPath, newPath)
    /**
     * The passed bitmap is recycled, so only the returned copy may be used afterwards.
     */
    fun drawWatermark(context: Context, bitmap: Bitmap, text: String) = addWatermark(context, bitmap, text)

    // ---- other ----

    fun getRunningApps(activity: FragmentActivity) = activity.getInstalledApps()
    /**
     * The range is inclusive of both ends.
     */
    fun randomInRange(from: Int, to: Int) = randomInt(from, to)
    fun getChannelName(context: Context): String = ChannelUtils.getChannelName(context)
    fun isLoggedIn() = isLoginStored()
    /**
     * Writes the key that isLoggedIn reads, so checkLogin follows this value.
     */
    fun setLogin(login: Boolean) = MmkvUtils.put("is_login", login)
    /**
     * block runs at once through continueWith, without going through checkLogin.
     */
    fun guardLogin(activity: Activity, block: () -> Unit) = activity.continueWith(block)
    /**
     * A null phone becomes the empty string, and maskPhoneNumber then returns the empty string.
     */
    fun maskPhone(phone: String?) = maskPhoneNumber(phone ?: "")

    /** A short pulse on the view. */
    fun animateView(view: View) {
        // Scales up to 1.2× over 150 ms, then withEndAction scales back to 1× over another 150 ms.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(150).start() }.start()
    }

    /**
     * A null view is ignored. Setting the listener replaces any click listener the view already
     * had.
     */
    fun bindClick(view: View?, block: () -> Unit) {
        view?.setOnClickListener { block() }
    }

    /**
     * The JvmName keeps this extension apart on the JVM from bindClick(View?, block) above, since
     * both compile to a method taking a View and a function.
     */
    @JvmName("bindClickOn")
    fun View.bindClick(block: () -> Unit) = setOnClickListener { block() }
    /**
     * These three names share bindClick's behaviour exactly.
     */
    fun setClickListener(view: View?, block: () -> Unit) = bindClick(view, block)
    fun setOnClick(view: View?, block: () -> Unit) = bindClick(view, block)
    fun bindCheck(view: View?, block: () -> Unit) = bindClick(view, block)
}
