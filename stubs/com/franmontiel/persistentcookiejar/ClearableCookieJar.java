// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar.ClearableCookieJar).
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    void clearSession();

    void clear();
}
