// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar.cache.CookieCache).
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * The library's interface also declares clear().
 */
public interface CookieCache extends Iterable<Cookie> {
    void addAll(Collection<Cookie> cookies);
}
