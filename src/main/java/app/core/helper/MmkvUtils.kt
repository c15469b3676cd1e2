/*
 * Typed writes and reads on MMKV's default instance, which every caller shares, PrefsCache
 * included.
 */
package app.core.helper

import com.tencent.mmkv.MMKV

/**
 * Key-value store over MMKV. PrefsUtil is the same store under the name other screens use.
 */
object MmkvUtils {

    /**
     * Fetched on every access, so MMKV must be initialized before the first call.
     */
    private val mmkv: MMKV get() = MMKV.defaultMMKV()

    @JvmStatic
    fun <T> put(key: String, value: T) {
        // Numbers and booleans keep their type; any other value, String included, is stored as its
        // toString text.
        when (value) {
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is Double -> mmkv.encode(key, value)
            else -> mmkv.encode(key, value?.toString())
        }
    }

    @JvmStatic
    fun putString(key: String, value: String?) = mmkv.encode(key, value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = mmkv.encode(key, value)

    @JvmStatic
    fun getString(key: String): String? = mmkv.decodeString(key)

    /**
     * A missing key reads as false here, and as 0 or 0L in the two getters below.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = mmkv.decodeBool(key, false)

    @JvmStatic
    fun getInt(key: String): Int = mmkv.decodeInt(key, 0)

    @JvmStatic
    fun getLong(key: String): Long = mmkv.decodeLong(key, 0L)
}

typealias PrefsUtil = MmkvUtils
