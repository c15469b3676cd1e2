// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.exception.OCRError).
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    /** No network / the request failed. */
    public static final int NETWORK_REQUEST_ERROR = 283504;
    /** The server refused the request or answered in a form that can't be read. */
    public static final int SERVICE_DATA_ERROR = 283505;
    /** The token could not be had with the given key pair. */
    public static final int ACCESS_TOKEN_ERROR = 283501;
    /** No token yet: initAccessTokenWithAkSk first. */
    public static final int LOAD_TOKEN_ERROR = 283603;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public OCRError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
