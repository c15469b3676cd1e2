/*
 * Rewrites URLs onto a server named by a system property. url() swaps in that server's scheme,
 * host and port, and the interceptor applies the same rewrite to each OkHttp request. The property
 * is read again on every call, so setting or clearing it takes effect from the next request.
 */
package app.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * The one base-URL setting: system property `app.server` (e.g. `http://127.0.0.1:8080/`). When it is
 * set, every host the code names is moved onto that server (path and query kept); unset, the code's
 * own hosts stand.
 */
object HostSetting {
    const val PROPERTY = "app.server"

    @JvmStatic
    fun url(url: String): String {
        // An unset or unparsable property returns the input untouched. Only scheme, host and port
        // are taken from the property, so any path it holds is ignored.
        val server = System.getProperty(PROPERTY)?.toHttpUrlOrNull() ?: return url
        return url.toHttpUrl().newBuilder()
            .scheme(server.scheme)
            .host(server.host)
            .port(server.port)
            .build()
            .toString()
    }

    /** For requests whose URL is written whole at the call (Retrofit's absolute @POST URLs). */
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val url = url(request.url.toString())
        // When the rewrite changes nothing, the original request object is passed on as is,
        // without building a copy.
        chain.proceed(if (url == request.url.toString()) request else request.newBuilder().url(url).build())
    }
}
