/*
 * Turns exceptions from suspending API calls into Result2.Error, and reports whether the app
 * context's active network uses Wi-Fi, cellular or, from API 23, Ethernet.
 */
package app.core.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.app.userprofile.result.Result2
import com.cyvefen.zbxnfa.MagnifierApp

/**
 * Any Exception thrown by call comes back as Result2.Error instead of propagating.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> Result2<T>): Result2<T> {
    return try {
        call()
    } catch (e: Exception) {
        Result2.Error(e)
    }
}

fun isNetworkAvailable(): Boolean {
    val app = MagnifierApp.getContext()
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // A missing ConnectivityManager, active network or capabilities gives false.
        cm?.getNetworkCapabilities(cm.activeNetwork)?.let { caps ->
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        // Below API 23, null network info gives a null type, which matches neither constant, so
        // the result is false.
        @Suppress("DEPRECATION")
        cm?.activeNetworkInfo?.type.let { it == ConnectivityManager.TYPE_WIFI || it == ConnectivityManager.TYPE_MOBILE }
    }
}
