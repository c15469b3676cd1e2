/*
 * Holds the values that VisualApiClient.buildRequest sets and that the canonical request, string
 * to sign and Authorization header read: the algorithm, the semicolon list of signed headers, the
 * short date and the credential scope. All four start empty.
 */
package app.feature.cartoon.volcengine;

/**
 * 签名配置：算法、签名头列表、短日期、凭证范围
 */
public class SignConfig {
    private String algorithm = "";
    private String signedHeaders = "";
    private String date = "";
    private String credentialScope = "";

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getSignedHeaders() {
        return signedHeaders;
    }

    public void setSignedHeaders(String signedHeaders) {
        this.signedHeaders = signedHeaders;
    }

    /**
     * setDate and getShortDate share one field, so the value passed in must already be in short
     * form; buildRequest passes CryptoUtils.toShortDate of the X-Date.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getShortDate() {
        return date;
    }

    public String getCredentialScope() {
        return credentialScope;
    }

    public void setCredentialScope(String credentialScope) {
        this.credentialScope = credentialScope;
    }
}
