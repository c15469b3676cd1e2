/*
 * Provides one process-wide cookie jar for HTTP clients. The SharedPreferences persistor is built
 * from the application context the first time the object is accessed.
 */
package app.permission.util

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.cyvefen.zbxnfa.MagnifierApp

object Cookies {
    private val persistor = SharedPrefsCookiePersistor(MagnifierApp.getContext())
    /**
     * Cookies are cached in memory and stored in SharedPreferences, so they survive app restarts.
     */
    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
