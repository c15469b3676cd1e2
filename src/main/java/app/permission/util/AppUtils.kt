/*
 * Gathers app-wide helpers, used directly and through BannerHelper's aliases. checkPermission and
 * checkAndRequest test isAllGranted, show an explain or tip dialog, then either open the all-files
 * settings screen or ask through PermissionRequester, and call the granted block only on success.
 * showStorageResult re-checks after that settings screen. The login gate reads the stored is_login
 * flag, and the bitmap helpers rotate, watermark and save images, some of them recycling their
 * input. The rest covers file copy, installed-app listing, keyboard, phone masking and
 * text-to-spelling.
 */
package app.permission.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.core.helper.DimenUtils
import app.core.helper.MmkvUtils
import app.core.helper.ToastUtils
import app.permissions.request.PermissionRequester
import app.permissions.request.Permission
import app.pinyin.PinyinConverter
import app.ui.dialog.NoticeDialog
import app.ui.dialog.PermissionDialog
import app.ui.dialog.PermissionExplainDialog
import app.ui.dialog.PermissionTipDialog
import com.client.account.viewmodel.PhoneLoginActivity
import com.app.userprofile.AppInfo
import com.cyvefen.zbxnfa.MagnifierApp
import com.magnifier.core.R
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.Random
import java.util.regex.Pattern

private val mainHandlers: List<Handler> = listOf(
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper())
)
/**
 * cameraPermissions and storagePermissions return these same array objects, so writing into a
 * returned array changes it for every later caller.
 */
@JvmField
val CAMERA_PERMISSIONS: Array<String> = arrayOf(Manifest.permission.CAMERA)
@JvmField
val STORAGE_PERMISSIONS: Array<String> = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)


fun isMobileNumber(mobileHome: String?): Boolean {
    try {
        // This matches 11 digits: a 1, then a digit from 3 to 9, then nine more, e.g.
        // "13812345678". A null input throws inside the try and returns false.
        val method = Pattern.compile("^1[3-9]\\d{9}$")
        val m = method.matcher(mobileHome)
        return m.matches()
    } catch (e: Exception) {

    }
    return false
}

/**
 * The cast holds because the listener is set on this same view, so the clicked view is always the
 * receiver.
 */
fun <T : View> T.setClick(block: T.() -> Unit) {
    setOnClickListener {
        (it as T).block()
    }
}

/**
 * requestType picks the route and is also handed to the explain and denial dialogs. requestCode is
 * used only as the result code for the all-files settings screen. granted runs only on success; a
 * refusal never calls it.
 */
fun FragmentActivity.checkPermission(
    permissions: Array<out String>,
    requestType: Int = 0,
    requestCode: Int = -1,
    granted: (() -> Unit)? = null
) {
    // For request types 0 and 1 on Android 11 and later, the permissions argument is ignored and
    // only all-files access (isExternalStorageManager) decides the outcome.
    if (requestType == 0 || requestType == 1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // When all-files access is already held, granted runs at once and no dialog appears.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                granted?.invoke()
            } else {
                // The settings screen opens only after the user confirms this explain dialog.
                // Leaving the dialog any other way starts nothing.
                val dialog = PermissionExplainDialog(this, requestType)
                dialog.setOnClickListen(object : PermissionExplainDialog.OnConfirmListener {
                    override fun onClick() {
                        val intent =
                            Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        // granted is not called after the settings screen closes. The result comes
                        // back to this activity's onActivityResult under requestCode, so the
                        // caller has to check again there.
                        this@checkPermission.startActivityForResult(
                            intent, requestCode
                        )
                    }
                })
                dialog.show()
            }
            // Returning here keeps the runtime-permission request below from running on Android 11
            // and later for types 0 and 1.
            return
        }
    }
    // This path runs below Android 11, and for all other request types on every version. It uses
    // ordinary runtime permissions.
    if (isAllGranted(*permissions)) {
        granted?.invoke()
    } else {
        val permissionDialog = PermissionExplainDialog(this, requestType)
        permissionDialog.setOnClickListen(object : PermissionExplainDialog.OnConfirmListener {
            override fun onClick() {
                fun handleResult(
                    callback: (() -> Unit)?,
                    thisCheckPermisssion: FragmentActivity,
                    requestType: Int,
                    p: Permission
                ) {
                    if (p.granted) {
                        callback?.invoke()
                    } else {
                        PermissionDialog(thisCheckPermisssion, requestType).show()
                    }
                }
                // The system prompt starts only after the user confirms the explain dialog shown
                // below, not when checkPermission is called.
                val requester = PermissionRequester(this@checkPermission)
                // handleResult runs once for each emitted Permission. A denial shows
                // PermissionDialog instead of calling granted.
                requester.request(*permissions).subscribe { p ->
                    handleResult(granted, this@checkPermission, requestType, p)
                }
            }
        })
        permissionDialog.show()
    }
}

/**
 * BannerHelper's openIfGranted and related names route here to re-check all-files access after the
 * settings screen. If access is still missing, a long toast is shown and granted is skipped.
 */
fun showStorageResult(
    granted: (() -> Unit)?
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Below Android 11, granted is invoked without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
            granted?.invoke()
        } else {
            ToastUtils.showLong("无法使用文件权限")
        }
    } else {
        granted?.invoke()
    }
}

/**
 * This, invokeCallback and continueWith all run the block at once on the caller's thread, and a
 * null block is ignored. None of them checks anything first.
 */
fun Activity.invokeOnActivity(granted: (() -> Unit)?) {
    granted?.invoke()
}

fun Activity.invokeCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.continueWith(block: (() -> Unit)?) {
    block?.invoke()
}

/**
 * Below API 23, permissions are granted at install time, so this always reports true there.
 */
fun isGranted(permission: String) =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            ContextCompat.checkSelfPermission(MagnifierApp.contextQualifier, permission) == PackageManager.PERMISSION_GRANTED

/**
 * An empty argument list returns true. A null element throws at !!.
 */
fun isAllGranted(vararg permissions: String?): Boolean {
    // Stops at the first permission not granted, so later entries are not checked.
    permissions.forEach {
        if (!isGranted(it!!)) {
            return false
        }
    }
    return true
}

fun cameraPermissions() = CAMERA_PERMISSIONS

fun storagePermissions() = STORAGE_PERMISSIONS


/**
 * A null bitmap returns null. The source is never recycled here, unlike rotateAndRecycle. With 90
 * degrees, a 100×200 bitmap gives a 200×100 result.
 */
fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
    if (bitmap != null) {
        val matrix = Matrix().apply { postRotate(degree.toFloat()) }
        return Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
    }
    return bitmap
}

/**
 * A null bitmap throws at the !!. After a new bitmap is made, the caller must use only the
 * returned one, because the input is recycled.
 */
fun rotateAndRecycle(degree: Int, bitmap: Bitmap?): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())
    val rotated = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    // createBitmap can return the source itself, for example when the rotation is 0. It is
    // recycled only when a new bitmap was made.
    if (rotated != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return rotated
}

/**
 * MATCH_UNINSTALLED_PACKAGES also lists packages removed but with data kept. Apps with the system
 * flag are skipped. The default limit is 12 entries.
 */
fun FragmentActivity.getInstalledApps(size: Int = 12): List<AppInfo> {
    val appInfos = mutableListOf<AppInfo>()
    val packageManager = this.packageManager
    val installedApplications = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
    for (app in installedApplications) {
        if ((app.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {
            // 系统应用，跳过
            continue
        }
        val appName = app.loadLabel(packageManager).toString()
        val packageName = app.packageName
        val icon = app.loadIcon(packageManager)
        // The limit is checked after label and icon loading, and the loop stops once size entries
        // are collected. With size 0 it stops at once and the four fallback entries are returned.
        if (appInfos.size == size) {
            break;
        }
        // The app's own package and one other fixed package are left out of the list.
        if ("com.zj.magnifier.moremultiple" == packageName) {
            continue
        }
        if ("com.cmic.mmnes" == packageName) {
            continue
        }
        if (packageName.equals("com.zj.magnifier.moremultiple")) {
            continue
        }
        // Entries without an icon or a label are skipped, so each returned entry can be shown with
        // both.
        if (icon == null) {
            continue
        }
        if (appName.isNullOrEmpty()) {
            continue
        }
        val appInfo = AppInfo(
            appName, packageName, icon, false
        )
        appInfos.add(appInfo)
    }

    // Fallback entries have an empty packageName, so they cannot be used to launch an app.
    if (appInfos.size == 0) {
        // When nothing was collected, four fixed entries are returned, with labels and drawables
        // taken from resources.
        appInfos.add(
            AppInfo(
                "微信",
                "",
                resources.getDrawable(R.drawable.app_top_wx, null),
                false
            )
        )
        appInfos.add(
            AppInfo(
                "抖音",
                "",
                resources.getDrawable(R.drawable.app_top_dy, null),
                false
            )
        )
        appInfos.add(
            AppInfo(
                "支付宝",
                "",
                resources.getDrawable(R.drawable.app_top_alipay, null),
                false
            )
        )
        appInfos.add(
            AppInfo(
                "钉钉", "",
                resources.getDrawable(R.drawable.app_top_ddy, null),
                false
            )
        )
    }

    // The order changes on every call.
    Collections.shuffle(appInfos)

    println("返回数据的个数" + appInfos.size)
    return appInfos
}

fun readExifRotation(srcPath: String?): Int {
    var degree = 0
    try {
        // A null path throws a NullPointerException that is not caught here. Only IOException
        // falls back to 0. Mirrored orientations also give 0.
        val exifInterface = ExifInterface(srcPath!!)
        // A missing orientation tag falls back to ORIENTATION_NORMAL and so gives 0.
        when (exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            else -> degree = 0
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return degree
}

/**
 * A seven-character input such as "1234567" gives "123****", because substring(7) is empty.
 */
fun maskPhoneNumber(phoneNumber: String): String {
    try {
        // "13812345678" becomes "138****5678". Input shorter than 7 characters throws and yields
        // "".
        val maskUserPhone = phoneNumber.substring(3, 7)
        return phoneNumber.substring(0, 3) + maskUserPhone.replace(
            maskUserPhone, "****"
        ) + phoneNumber.substring(7)

    } catch (e: Exception) {

    }
    return "";
}

fun toSpelling(input: String): String {
    val sb = StringBuilder()
    for (c in input.toCharArray()) {
        // Each character is converted on its own and the results are joined with no separator.
        sb.append(PinyinConverter.toPinyin(c))
    }
    // toLowerCase uses the default locale.
    return sb.toString().toLowerCase()
}

fun Activity.prepareGroup(viewGroup: ViewGroup, childType: Int = 0) {

}

/**
 * The copy runs in 1024-byte chunks until read returns -1. An empty source creates an empty target
 * and returns 0. A null or unreadable path is caught and returns -1.
 */
fun copyFile(oldPath: String?, newPath: String?): Int {
    var byteRead = 0
    try {
        val fs = FileInputStream(oldPath)
        val fos = FileOutputStream(newPath)
        val buffer = ByteArray(1024)
        // Returns 0 on success and -1 on any failure. A partly written file may remain at newPath.
        while (fs.read(buffer).also { byteRead = it } > 0) {
            fos.write(buffer, 0, byteRead)
        }
        fs.close()
        fos.close()
    } catch (e: java.lang.Exception) {
        return -1
    }
    return 0
}

/**
 * true is returned only after compress, flush and close all finish without an IOException. Quality
 * 100 is passed to the encoder.
 */
fun saveBitmap(bm: Bitmap, f: File?): Boolean {
    try {
        val out = FileOutputStream(f)
        // JPEG keeps no alpha channel, so transparent pixels are not preserved.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}

/**
 * Reads the same is_login key that BannerHelper.setLogin writes.
 */
fun isLoggedIn(): Boolean {
    return MmkvUtils.getBoolean("is_login")
}

fun Context.checkLogin(block: (() -> Unit)?): Boolean {
    if (isLoggedIn()) {
        // block runs only when already logged in. Otherwise the login screen opens and block is
        // not run later.
        block?.invoke()
        return true
    } else {
        startActivity<PhoneLoginActivity>()
        return false
    }


}


/**
 * The lint suppression covers the subscription handle, which is not kept.
 */
@SuppressLint("CheckResult")
fun FragmentActivity.checkAndRequest(permissions: Array<out String>, requestCode: Int, block: (() -> Unit)?) {
    if (isAllGranted(*permissions)) {
        block?.invoke()
    } else {
        // 权限未授予，显示提示弹窗
        val permissionDialog = PermissionTipDialog(this, requestCode)
        permissionDialog.show()
        // The tip dialog stays on screen while the system prompt runs. A grant dismisses it; a
        // denial leaves it open until the second dialog is dismissed.
        PermissionRequester(this)
            .request(*permissions)
            .subscribe { p ->
                if (p.granted) {
                    permissionDialog.dismiss()
                    block?.invoke()
                } else {
                    // Each denied emission opens its own PermissionDialog, and dismissing that
                    // dialog also closes the tip dialog.
                    val secondPermisssionDialog = PermissionDialog(this, requestCode)
                    secondPermisssionDialog.show()
                    secondPermisssionDialog.setOnDismissListener {
                        permissionDialog.dismiss()
                    }
                }
            }
    }
}

/**
 * Draws the text in rows tilted by −30 degrees over a mutable copy, because a Canvas needs a
 * mutable bitmap. Row spacing is height/10 plus 80 px. For height 1000 the rows sit at y = 100,
 * 280, 460, 640, 820 and 1000, giving six rows. A height below 10 makes the spacing 0, so rows are
 * then 80 px apart.
 */
fun addWatermark(context: Context, mbitmap: Bitmap, text: String): Bitmap {
    // 获取原始图片宽高
    val bitmapWidth = mbitmap.width
    val bitmapHeight = mbitmap.height
    // 创建config相同的bitmap
    val config = mbitmap.config
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 设置画笔属性
    paint.color = context.resources.getColor(R.color.black_A18)
    paint.textSize = DimenUtils.dpToPx(14f).toFloat()
    paint.isAntiAlias = true

    val bmp = mbitmap.copy(config, true)
    // 创建画布
    val canvas = Canvas(bmp)
    canvas.save()
    // The canvas rotates about its origin, so each row starts at x = -bitmapWidth to cover the
    // corner the rotation uncovers.
    canvas.rotate(-30f)
    val textWidth = paint.measureText(text) // 获取水印文字长度
    // 间距
    val distancy = bitmapHeight / 10
    var y: Int = distancy
    var count = 0
    // Within a row the text repeats every two text widths. In the wider-than-tall branch, the loop
    // runs up to the width while the spacing still comes from the height.
    if (bitmapHeight > bitmapWidth) {
        while (y <= bitmapHeight) {
            // 奇数行错开一个文字宽度
            var x = -bitmapWidth + (count % 2) * textWidth
            while (x < bitmapWidth) {
                canvas.drawText(text, x, (y + 0).toFloat(), paint)
                x += textWidth * 2
            }
            y += distancy + 80
            count += 1
        }
        // The input bitmap is recycled, so callers must use only the returned copy.
        mbitmap.recycle() // 回收原图资源
        canvas.restore()
    } else {
        while (y <= bitmapWidth) {
            var x = -bitmapWidth + (count % 2) * textWidth
            while (x < bitmapWidth) {
                canvas.drawText(text, x, (y + 0).toFloat(), paint)
                x += textWidth * 2
            }
            y += distancy + 80
            count += 1
        }
        mbitmap.recycle() // 回收原图资源
        canvas.restore()
    }
    return bmp
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so it closes the keyboard for the window the view belongs to.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboard() {
    // Focus is requested first so the input method attaches to this view.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * block runs from the dialog's confirm callback, not when this function returns.
 */
fun Activity.showNoticeDialog(type: Int, block: (() -> Unit)?) {
    val dialog = NoticeDialog(this)
    dialog.setConfirmListener(object : NoticeDialog.OnConfirmListener {
        override fun onConfirm() {
            block?.invoke()
        }
    })
    dialog.show()
}

/**
 * Both ends are inclusive: from 3 to 5 gives nextInt(3) + 3, which is 3, 4 or 5. If to is less
 * than from, the bound is not positive and nextInt throws IllegalArgumentException.
 */
fun randomInt(from: Int, to: Int) =
    Random().nextInt(to - from + 1) + from
