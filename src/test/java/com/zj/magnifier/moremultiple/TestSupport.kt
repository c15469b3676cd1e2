/*
 * Helpers shared by the Robolectric tests: closeApp undoes per-test static state, grantStorage and
 * setupMediaStore prepare storage and a fake media store, and idleUntil waits for background work
 * by pumping the main looper. MediaStoreProvider keeps its behaviour in companion fields that
 * outlive a test. setupMediaStore must therefore run in each test before the app queries, to reset
 * them. A test may then replace refuses or read inserted.
 */
package com.zj.magnifier.moremultiple

import org.koin.core.context.stopKoin

/** Robolectric creates a new Application (so startKoin) and a new files dir per test: stop Koin after each, and drop
 *  what static holders keep of the old one (the Room database, FileProvider's roots). */
fun closeApp() {
    stopKoin()
    // Reflection on the private static field named instance: renaming that field breaks this at
    // run time, not at compile time.
    com.lantetor.nausjiz.AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
        // Opened first: closing while a background query is still opening it deadlocks in Room.
        (it.get(null) as com.lantetor.nausjiz.AppDatabase?)?.apply { openHelper.writableDatabase }?.close()
        it.set(null, null)
    }
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** A device's shared storage, with the all-files access the app asks for on Android 11+ granted. */
fun grantStorage() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
    // strOpToOp turns the OPSTR name into the numeric op the shadow keys modes by; the grant
    // covers only this app's uid and package.
    org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(
        android.app.AppOpsManager.strOpToOp(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE),
        app.applicationInfo.uid, app.packageName, android.app.AppOpsManager.MODE_ALLOWED
    )
}

/** Runs the main looper until [done] holds, giving background work (network, Room) up to about 5 s. */
fun idleUntil(done: () -> Boolean) {
    // 500 rounds of idle plus a 10 ms sleep make about 5 s; on timeout it returns silently, so
    // callers must assert the condition themselves.
    repeat(500) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // Checked after idle so results that background work posted to the main thread are seen.
        if (done()) return
        Thread.sleep(10)
    }
}

/** The media store: each query answers [answer]; each insert's `_data` is kept in [inserted], unless [refuses] it. */
class MediaStoreProvider : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = answer()
    override fun delete(uri: android.net.Uri, s: String?, a: Array<out String>?) = 0
    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? {
        if (refuses(values)) return null
        // Values without _data are accepted but not recorded, so the returned number does not grow
        // for them.
        values?.getAsString("_data")?.let { inserted.add(it) }
        // The row number is the count kept so far: the third recorded insert answers <uri>/3. A
        // refused insert returns null instead.
        return android.net.Uri.withAppendedPath(uri, "${inserted.size}")
    }
    override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        var answer: () -> android.database.Cursor? = { null }
        val inserted = mutableListOf<String>()
        var refuses: (android.content.ContentValues?) -> Boolean = { false }
    }
}

/** Registers this test's media store, answering queries with [answer]. */
fun setupMediaStore(answer: () -> android.database.Cursor? = { null }) {
    MediaStoreProvider.answer = answer
    MediaStoreProvider.inserted.clear()
    MediaStoreProvider.refuses = { false }
    // Registered under the real media store authority, so ContentResolver calls on MediaStore URIs
    // reach this provider.
    org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider::class.java, android.provider.MediaStore.AUTHORITY)
}
