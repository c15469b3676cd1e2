/*
 * put sends lists through Gson into a string entry and every other value through MmkvUtils.put,
 * and getList parses that string back.
 */
package app.core.helper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 * The MMKV store of MmkvUtils with lists kept as JSON.
 */
object PrefsCache {

    /**
     * Both return the object itself, for callers written against an instance.
     */
    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun getPreferences() = this

    fun <T> put(key: String, value: T) {
        if (value is List<*>) MmkvUtils.putString(key, Gson().toJson(value)) else MmkvUtils.put(key, value)
    }

    /** The stored value of the default's type, or the default. */
    fun get(key: String, default: Any): Any {
        val mmkv = MMKV.defaultMMKV()
        if (!mmkv.containsKey(key)) return default
        // Example: after put("n", 5), get("n", 0) decodes the Int 5; with no "n" stored, it
        // returns 0 without decoding.
        return when (default) {
            is Int -> mmkv.decodeInt(key, default)
            is Long -> mmkv.decodeLong(key, default)
            is Boolean -> mmkv.decodeBool(key, default)
            is Float -> mmkv.decodeFloat(key, default)
            else -> mmkv.decodeString(key, default.toString()) ?: default
        }
    }

    /**
     * Inline with reified T, so each call site gets a TypeToken carrying the real element type; a
     * missing or empty entry gives a new empty list.
     */
    inline fun <reified T> getList(key: String): MutableList<T> {
        val raw = MmkvUtils.getString(key)
        if (raw.isNullOrEmpty()) return mutableListOf()
        return Gson().fromJson(raw, object : TypeToken<MutableList<T>>() {}.type)
    }

    inline fun <reified T> getDataList(key: String): MutableList<T> = getList(key)
}
