/*
 * Receives the outcome of a request; onResult forwards to onLoaded unless overridden.
 */
package app.feature.cartoon.volcengine;

/**
 * 特效请求结果回调
 */
public interface ResultCallback {
    void onLoaded(String result);

    void error();

    default void onResult(String result) {
        onLoaded(result);
    }
}
