/*
 * Decrypts Base64 text whose first 16 decoded bytes are the IV and whose remaining bytes are
 * AES/CBC ciphertext, using the UTF-8 bytes of KEY as the AES key. @JvmStatic lets Java call
 * decrypt as a static method.
 */
package app.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reads the key server's `data`: Base64 of a 16-byte IV followed by the AES/CBC/PKCS5 ciphertext of
 * the UTF-8 text.
 */
object AesDecryptor {
    private const val KEY = "nyKeyAcc#dbfdj26"

    @JvmStatic
    fun decrypt(data: String): String {
        val bytes = Base64.decode(data, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(bytes, 0, 16)
        )
        // Decoded input shorter than 16 bytes throws when the IV spec is built, and doFinal throws
        // if the padding does not check out.
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
}
