/*
 * Provides the digest helpers used for signing: SHA-256 of UTF-8 text as lowercase hex, raw
 * HMAC-SHA256 bytes, hex encoding, and cutting a date stamp to its first eight characters.
 */
package app.feature.cartoon.volcengine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名用的摘要与 HMAC 工具
 */
public class CryptoUtils {

    public static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(getDigestAlgorithm());
            // The text is hashed as UTF-8 and hex-encoded, so the 32-byte digest becomes 64
            // characters.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hmacSha256(byte[] key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // This returns raw bytes rather than hex, so the result can be passed back in as a key.
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 字节转小写十六进制
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getDigestAlgorithm() {
        return "SHA-256";
    }

    /**
     * X-Date 的前 8 位（yyyyMMdd）
     */
    public static String toShortDate(String xDate) {
        // An input shorter than eight characters throws StringIndexOutOfBoundsException.
        return xDate.substring(0, 8);
    }
}
