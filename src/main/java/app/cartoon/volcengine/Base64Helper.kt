/*
 * Converts bytes to and from Base64 text with Android's Base64. encode writes a single line
 * without wraps and gives empty text for null; decode gives null for null, empty or undecodable
 * text instead of throwing.
 */
package app.cartoon.volcengine

import android.util.Base64

/**
 * 特效页面的 Base64 编解码
 */
object Base64Helper {

    fun encode(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * 接口缺字段时回传 "error"，不是合法的 Base64：按空结果处理
     */
    fun decode(text: String?): ByteArray? {
        if (text.isNullOrEmpty()) {
            return null
        }
        return try {
            Base64.decode(text, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
