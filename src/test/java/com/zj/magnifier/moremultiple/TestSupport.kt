package com.zj.magnifier.moremultiple

import org.koin.core.context.stopKoin

/**
 * Robolectric creates a new Application (so startKoin) and a new data folder per test: stop Koin after each, and
 * drop FileProvider's cached roots (they name the last test's folder).
 */
fun closeApp() {
    stopKoin()
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** A device's shared storage, with the all-files access the app asks for on Android 11+ granted. */
fun grantStorage() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
    org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(
        android.app.AppOpsManager.strOpToOp(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE),
        app.applicationInfo.uid, app.packageName, android.app.AppOpsManager.MODE_ALLOWED
    )
}
