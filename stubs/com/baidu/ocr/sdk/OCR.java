// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR): token and general_basic requests over HTTP to the Baidu host of app.network.ApiHost.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.util.Base64;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.ApiHost;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OCR {
    private static volatile OCR instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ocr-sdk");
        t.setDaemon(true);
        return t;
    });
    private volatile AccessToken accessToken;

    private OCR(Context context) {
        this.context = context;
    }

    public static OCR getInstance(Context context) {
        if (instance == null) {
            synchronized (OCR.class) {
                if (instance == null) {
                    instance = new OCR(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The Baidu OCR SDK sends its requests to Baidu's own service. This stub instead builds every
     * request URL from the Baidu host that this app's ApiHost returns, so the host used depends on
     * the app's configuration rather than on the library.
     */
    private static String baseUrl() {
        return ApiHost.INSTANCE.getBaseUrl(ApiHost.BAIDU_HOST);
    }

    private JSONObject post(String url, FormBody body) throws OCRError {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                throw new OCRError(OCRError.SERVICE_DATA_ERROR, "HTTP " + response.code() + ": " + text, e);
            }
        } catch (IOException e) {
            throw new OCRError(OCRError.NETWORK_REQUEST_ERROR, "Network error: " + e.getMessage(), e);
        }
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        final String ak, final String sk) {
        worker.execute(() -> {
            try {
                FormBody body = new FormBody.Builder()
                        .add("grant_type", "client_credentials")
                        .add("client_id", ak == null ? "" : ak)
                        .add("client_secret", sk == null ? "" : sk)
                        .build();
                JSONObject json = post(baseUrl() + "oauth/2.0/token", body);
                String token = json.optString("access_token", "");
                if (token.isEmpty()) {
                    throw new OCRError(OCRError.ACCESS_TOKEN_ERROR,
                            json.optString("error_description", json.optString("error", "no access_token")));
                }
                AccessToken result = new AccessToken(token, json.optLong("expires_in", 2592000L));
                accessToken = result;
                listener.onResult(result);
            } catch (OCRError error) {
                listener.onError(error);
            }
        });
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        worker.execute(() -> {
            try {
                AccessToken token = accessToken;
                if (token == null || token.hasExpired()) {
                    throw new OCRError(OCRError.LOAD_TOKEN_ERROR, "token is not initialized or has expired");
                }
                File file = params.getImageFile();
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(file.toPath());
                } catch (IOException | RuntimeException e) {
                    throw new OCRError(OCRError.SERVICE_DATA_ERROR, "cannot read image file: " + file, e);
                }
                FormBody body = new FormBody.Builder()
                        .add("image", Base64.encodeToString(bytes, Base64.NO_WRAP))
                        .add("detect_direction", String.valueOf(params.isDetectDirection()))
                        .build();
                JSONObject json = post(baseUrl() + "rest/2.0/ocr/v1/general_basic?access_token=" + token.getAccessToken(), body);
                if (json.has("error_code")) {
                    throw new OCRError(json.optInt("error_code"), json.optString("error_msg"));
                }
                GeneralResult result = new GeneralResult();
                result.setJsonRes(json.toString());
                JSONArray words = json.optJSONArray("words_result");
                for (int i = 0; words != null && i < words.length(); i++) {
                    WordSimple word = new WordSimple();
                    word.setWords(words.getJSONObject(i).optString("words"));
                    result.addWord(word);
                }
                listener.onResult(result);
            } catch (OCRError error) {
                listener.onError(error);
            } catch (JSONException e) {
                listener.onError(new OCRError(OCRError.SERVICE_DATA_ERROR, e.getMessage(), e));
            }
        });
    }
}
