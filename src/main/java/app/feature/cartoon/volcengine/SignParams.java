/*
 * Holds the keys, region, service and digest used for signing, plus an X-Date stamp taken once in
 * the constructor. VisualApiClient keeps one final instance, so every request it makes reuses that
 * stamp in the header, the string to sign and the short date.
 */
package app.feature.cartoon.volcengine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 签名参数：密钥、区域、服务；X-Date 每个实例固定一次
 */
public class SignParams {
    private String accessKey = "";
    private String secretKey = "";
    private String region = "";
    private String service = "";
    private String digest = "";
    private final String xDate;

    public SignParams() {
        // Locale.US keeps the digits ASCII whatever the device locale, and the UTC zone makes the
        // literal Z correct. The result is eight date digits, a T, six time digits and a Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        xDate = format.format(new Date());
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getXDate() {
        return xDate;
    }
}
