package com.zj.magnifier.moremultiple

import org.koin.core.context.stopKoin

/** Robolectric creates a new Application (so startKoin) and a new files dir per test: stop Koin after each, and drop
 *  what static holders keep of the old one (the Room database, FileProvider's roots). */
fun closeApp() {
    stopKoin()
    com.lantetor.nausjiz.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
        (it.get(null) as com.lantetor.nausjiz.AppDatabase?)?.close()
        it.set(null, null)
    }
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

/** Runs the main looper until [done] holds, giving background work (network, Room) up to about 5 s. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}
