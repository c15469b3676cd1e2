/*
 * Signs and posts image-processing requests to a remote HTTP API and reports each result through a
 * ResultCallback. init() stores the inputs and loads cached keys, then calls send() either
 * directly or after fetchAccount() has fetched the keys. send() runs configureAction(), the two
 * encode steps, buildPayload(), buildRequest() and buildAuthorization(), each reading fields the
 * previous step wrote, and then postRequest() enqueues the HTTP call. signer, signConfig and
 * record are final and are rewritten on each send(), so the instance carries state from one
 * request into the next.
 */
package app.feature.cartoon.volcengine;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.core.helper.MmkvUtils;

import com.ny.key.AccountCallBack;
import com.ny.key.KeyInfro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 火山引擎视觉接口：签名并提交图片处理请求
 */
public class VisualApiClient {
    /**
     * Instances keep state across calls. onResponse reads type and callback when the reply
     * arrives, so calling init() again before then changes how the earlier reply is parsed and who
     * receives it.
     */
    public String accessKey = "";            //AK
    /**
     * sign() uses it as the first HMAC key; it is not placed in any header.
     */
    public String secretKey = "";            //SK
    /**
     * Built together with the client, so its X-Date is fixed at that moment and every request from
     * this instance sends and signs the same stamp.
     */
    public final SignParams signer = new SignParams();
    /**
     * Filled by buildRequest() and read by the canonical request, the string to sign, sign() and
     * the Authorization header.
     */
    public final SignConfig signConfig = new SignConfig();
    /**
     * The request being signed; buildRequest() replaces its method, path, query and header map
     * each time.
     */
    public final CanonicalRequest record = new CanonicalRequest();
    /**
     * URL-encoded copy of imageBase64. It is used only to build the hashed payload text; the
     * request body itself carries the raw value.
     */
    public String encodedImage = "";   //图片

    /**
     * Set from init's url argument. Form types send it unencoded as image_base64, and types 4, 23
     * and 25 put it in the JSON array.
     */
    public String imageBase64 = "";  //图片
    /**
     * Sent only by type 7, as template_base64. It must still be non-null for every type, because
     * encodeTemplate() runs on each send() and URLEncoder throws on null, which ends in
     * callback.error().
     */
    public String template = "";
    /**
     * URL-encoded template; only type 7's payload text reads it.
     */
    public String encodedTemplate = "";   // 模板图片

    /**
     * Selects the action, the body fields and how the response is read. The handled values are 1
     * to 13, 23 and 25.
     */
    public int type = 1;            // 卡通
    /**
     * Holds the result of CryptoUtils.sha256Hex from buildPayload(). It is sent as the
     * X-Content-Sha256 header and, through the header map, becomes the last line of the canonical
     * request.
     */
    public String payloadHash = "";
    /**
     * Sent as cartoon_type for type 1 and as type for type 12.
     */
    public String cartoonType = "";
    /**
     * Read only by type 4, where it goes into the JSON body as target_age.
     */
    public int targetAge = 5;    // 年龄
    /**
     * Sent as hair_type for type 8 and as type for type 13.
     */
    public String hairType = "0";

    /**
     * Every use checks for null, so with no callback the outcome is dropped.
     */
    public ResultCallback callback = null;

    /**
     * These defaults match type 1. configureAction() overwrites them for every handled type.
     */
    public String action = "JPCartoon";        // API Action 卡通化
    /**
     * Action and version go into both the signed query and the request URL, so they must not
     * change between buildRequest() and postRequest().
     */
    public String version = "2020-08-26";        // API version
    /**
     * Sent as Content-Type and signed as content-type, so it must describe the body that
     * postRequest() builds for the same type.
     */
    public String contentType = "application/x-www-form-urlencoded";

    /**
     * Filled only for types 4, 23 and 25. Other types leave whatever an earlier call stored.
     */
    public String jsonBody = "";


    /**
     * Canonical request lines are method, path, query, header block, signed header list and
     * payload hash, in that order. The header block ends with its own newline, so the joined text
     * has an empty line before the signed header list.
     */
    public final String buildCanonicalRequest() { //标准化请求

        //组装Canonical Headers, 公共请求头
        StringBuilder canonicalHeaders = new StringBuilder();
        // Empty until buildRequest() sets it. An empty list splits into one empty name that
        // matches no header, which leaves the header block empty.
        String fullHeadStr = signConfig.getSignedHeaders();
        String[] heads = fullHeadStr.split(";");
        Map<String, String> headers = record.getHeaders();

        // Headers are emitted in signed-header order and only if present in the map. The map keys
        // must be the same lowercase names.
        for (String key : heads) {
            if (headers.containsKey(key)) {
                // Values are written as stored, without trimming or lowercasing: x-date with value
                // V becomes the line x-date:V.
                canonicalHeaders.append(key).append(":").append(headers.get(key)).append("\n");
            }
        }

        // The last line takes the hash from the header map, not from payloadHash, so it is
        // whatever buildHeaders() received in the same buildRequest(). With POST, path / and query
        // Action=A&Version=V, the text begins with POST, / and Action=A&Version=V on three lines.
        String[] canonicalList = new String[]{record.getMethod(), // HTTP Method
                record.getPath(),  // Path
                record.getQuery(),  // Query String
                canonicalHeaders.toString(),
                signConfig.getSignedHeaders(),
                headers.get("x-content-sha256")};

        return TextUtils.join("\n", canonicalList);
    }

    // 构造Payload、计算payloadHash、构造X-Content-Sha256请求头
    public final void buildPayload() {
        // The signature only verifies if the hashed text equals the body postRequest() sends, so
        // each branch lists the same fields in the same order as that type's FormBody. Type 1 with
        // cartoonType c hashes image_base64=<encodedImage>&cartoon_type=c. A type not listed keeps
        // the hash from the previous call, which starts empty.
        if (type == 1) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&cartoon_type=" + cartoonType);
        } else if (type == 2) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage);
        } else if (type == 3) { // 美颜大师
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&do_risk=false");
        } else if (type == 4) {
            // JSON types hash jsonBody as a whole, so configureAction() must have built it earlier
            // in the same send(). The body sent is the bytes of that same string.
            payloadHash = CryptoUtils.sha256Hex(jsonBody);
        } else if (type == 5) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage);
        } else if (type == 6) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&refine=0&return_foreground_image=1");
        } else if (type == 7) { // 脸部融合
            // This is the only branch that uses the encoded template. The fixed action_id, version
            // and do_risk values repeat the ones postRequest() adds.
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&template_base64=" + encodedTemplate + "&action_id=faceswap&version=2.0&do_risk=false");
        } else if (type == 8) { // 人像发色
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&hair_type=" + hairType + "&do_risk=false");
        } else if (type == 9) { // 动态变焦
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage);
        } else if (type == 10) { // 流体特效
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage);
        } else if (type == 11) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage);
        } else if (type == 12) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&type=" + cartoonType);
        } else if (type == 13) {
            payloadHash = CryptoUtils.sha256Hex("image_base64=" + encodedImage + "&type=" + hairType);
        } else if (type == 23) {
            payloadHash = CryptoUtils.sha256Hex(jsonBody);
        } else if (type == 25) {
            payloadHash = CryptoUtils.sha256Hex(jsonBody);
        }

    }

    public final String signedHeaders() {
        List<String> headers = new ArrayList<>();
        headers.add("content-type");
        headers.add("host");
        headers.add("x-content-sha256");
        headers.add("x-date");
        // The names are already alphabetical. Sorting keeps the signed list ordered if a header is
        // added, because the canonical request and the Authorization header both use this order.
        Collections.sort(headers);
        // Gives content-type;host;x-content-sha256;x-date with no spaces; buildCanonicalRequest()
        // splits on the same semicolon.
        return TextUtils.join(";", headers);
    }

    /**
     * The string to sign is algorithm, X-Date, credential scope and the hash of the canonical
     * request, joined by newlines. The X-Date sent in the header must be the same value used here.
     */
    public final String buildStringToSign(String strCanonicalRequest) {
        // The credential scope and X-Date here must equal the ones in the Authorization header and
        // the request headers. All of them read the same signConfig and signer fields, so they
        // agree within one send().
        String[] stStringToSign = new String[]{
                signConfig.getAlgorithm(), signer.getXDate(), signConfig.getCredentialScope(), CryptoUtils.sha256Hex(strCanonicalRequest)};
        return TextUtils.join("\n", stStringToSign);
    }

    /**
     * On success the keys are cached under ak and sk, so the next init() skips this fetch.
     * send() then runs from inside the account callback.
     */
    public final void fetchAccount() {
        // If the fetch fails, error() is forwarded and no request is made. The inputs that init()
        // stored wait in the fields until zijieInfro runs send().
        KeyInfro.getAcccount("dbfdj",false, "hzzjjs", new AccountCallBack() {
            @Override
            public void error() {
                if (callback != null) {
                    callback.error();
                }
            }

            @Override
            public void zijieInfro(String infro_ak, String infro_sk) {
                // The fields are set before send() so that this same call signs with the fetched
                // keys.
                accessKey = infro_ak;
                secretKey = infro_sk;
                MmkvUtils.put("ak", infro_ak);
                MmkvUtils.put("sk", infro_sk);
                send();
            }
        });
    }

    /**
     * UTF-8 is always supported by Java, so the catch is not reached in practice. If it were,
     * encodedImage would keep its previous value.
     */
    public final void encodeImage() {
        try {
            // URLEncoder escapes the Base64 characters +, / and =, so ab+/= becomes ab%2B%2F%3D. A
            // null imageBase64 throws NullPointerException, which send() turns into
            // callback.error().
            encodedImage = URLEncoder.encode(imageBase64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public final void encodeTemplate() {
        try {
            encodedTemplate = URLEncoder.encode(template, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The signing key is derived by chaining HMACs: secret, then short date, then region, then
     * service, then "request". Exceptions are printed rather than rethrown. If the final HMAC
     * throws, the method returns null.
     */
    public final String sign(String strStringToSign) {
        byte[] stKey = null;
        try {
            // The first HMAC is keyed with the raw UTF-8 secret and signs the short date, the same
            // date that opens the credential scope.
            byte[] kDate = CryptoUtils.hmacSha256(secretKey.getBytes(StandardCharsets.UTF_8), signConfig.getShortDate());
            byte[] kRegion = CryptoUtils.hmacSha256(kDate, signer.getRegion());
            byte[] kService = CryptoUtils.hmacSha256(kRegion, signer.getService());
            stKey = CryptoUtils.hmacSha256(kService, "request");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String strSignature = null;
        try {
            // If the key chain failed, stKey is still null when this final HMAC runs.
            byte[] stSignature = CryptoUtils.hmacSha256(stKey, strStringToSign);
            strSignature = CryptoUtils.toHex(stSignature);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result ends the Authorization header with Signature=null, because string
        // concatenation writes null as that text; the request is still sent.
        return strSignature;
    }

    /**
     * Keys are lowercase to match signedHeaders(). The host value must equal the host in the
     * request URL because it is part of the signature.
     */
    public final Map<String,String> buildHeaders(String strPayloadHash) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", contentType);
        // postRequest() sends this same host in its Host header.
        headers.put("host", "visual.volcengineapi.com");
        headers.put("x-content-sha256", strPayloadHash);
        // This is the same stamp the string to sign uses, since both read it from signer.
        headers.put("x-date", signer.getXDate());
        return headers;
    }

    /**
     * Gives "<short date>/cn-north-1/cv/request". It is stored in signConfig, and the string to
     * sign and the Authorization header both read it from there.
     */
    public final String buildCredentialScope(String strRequest) {
        // Region and service come from signer, which buildRequest() sets just before calling this,
        // so the order of those calls matters.
        String[] credentials = new String[]{signConfig.getShortDate(), signer.getRegion(), signer.getService(), strRequest};
        return TextUtils.join("/", credentials);
    }

    public final String buildAuthorization() {
        // Rebuilds the canonical request and the signature from the current fields on every call,
        // so it must follow buildRequest() in the same send().
        String strCanonicalRequest = buildCanonicalRequest();

        String strStringToSign = buildStringToSign(strCanonicalRequest);
        String strSignature = sign(strStringToSign);

        // strAuthorization holds the credential scope, which follows the access key and a slash in
        // Credential.
        String strAuthorization = signConfig.getCredentialScope();
        Log.d("123:", "strCanonicalRequest : " + strCanonicalRequest);
        Log.d("123:", "strStringToSign : " + strStringToSign);
        Log.d("123:", "strSignature : " + strSignature);
        // Result is "HMAC-SHA256 Credential=<ak>/<scope>,
        // SignedHeaders=content-type;host;x-content-sha256;x-date, Signature=<signature>".
        return (signConfig.getAlgorithm() + " Credential=" + accessKey + "/" + strAuthorization + ", SignedHeaders=" + signConfig.getSignedHeaders() + ", Signature=" + strSignature);
    }

    /**
     * Must run after buildPayload(), because the x-content-sha256 header takes payloadHash. The
     * credential scope is built only after the date has been set.
     */
    public final void buildRequest() {
        signer.setAccessKey(accessKey);
        signer.setSecretKey(secretKey);
        // Region and service are fixed values. They feed both the credential scope and the key
        // chain in sign(), so the two always use the same values.
        signer.setRegion("cn-north-1");
        signer.setService("cv");
        signer.setDigest(CryptoUtils.getDigestAlgorithm());

        signConfig.setAlgorithm("HMAC-SHA256");
        signConfig.setSignedHeaders(signedHeaders());
        // The short date is derived from the same X-Date the headers send, so the scope date and
        // the signed stamp cannot disagree.
        signConfig.setDate(CryptoUtils.toShortDate(signer.getXDate()));
        signConfig.setCredentialScope(buildCredentialScope("request"));

        record.setMethod("POST");
        record.setPath("/");
        // Must match the query in the URL that postRequest() builds; type 2 gives
        // Action=ConvertPhoto&Version= followed by its version.
        record.setQuery("Action=" + action + "&Version=" + version);
        // The header map is rebuilt from payloadHash and contentType, so buildPayload() and
        // configureAction() must already have run.
        record.setHeaders(buildHeaders(payloadHash));
    }


    /**
     * Order matters. configureAction() builds jsonBody and contentType, the encode steps feed
     * buildPayload(), buildPayload() feeds buildRequest(), and buildRequest() fills the state that
     * buildAuthorization() reads. Any exception ends in callback.error().
     */
    public final void send() {
        try {
            configureAction();
            encodeImage();
            encodeTemplate();
            buildPayload();
            buildRequest();
            String authorization = buildAuthorization();
            // postRequest() only enqueues the call, so send() returns before any response arrives.
            // Network and HTTP failures come through the enqueue callbacks, not through this
            // catch.
            postRequest(imageBase64, template, authorization);
        } catch (Exception e) {
            // The exception itself is dropped, so error() gets no detail.
            if (callback != null) {
                callback.error();
            }
        }

    }

    /**
     * A type not listed here leaves action, version and contentType from the previous call. For
     * the JSON types the single image is wrapped in a one-element array, and on JSONException
     * jsonBody keeps its old value.
     */
    public final void configureAction() {
        // For example, type 8 sets HairStyle with the form content type, while type 23 sets
        // OverResolutionV2 with application/json and builds jsonBody.
        if (type == 1) {
            action = "JPCartoon";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 2) {
            action = "ConvertPhoto";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 3) {//美颜大师
            action = "FacePretty";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 4) {//年龄变化
            action = "AllAgeGeneration";        // API Action
            version = "2022-08-31";        // API version
            contentType = "application/json";

            // The image goes into a list so that JSONArray writes it as a one-element array.
            List<String> images = new ArrayList<>();
            images.add(imageBase64);

            JSONObject postData = new JSONObject();
            try {
                postData.put("req_key", "all_age_generation");
                postData.put("binary_data_base64", new JSONArray(images));
                // targetAge goes in as a JSON number, not a string.
                postData.put("target_age", targetAge);

                // Assigned only after every put succeeds. Any escaping that toString applies
                // appears in both the hash and the body, because both use this same string.
                jsonBody = postData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 5) {//动图生成
            action = "ImageAnimation";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 6) {//人像抠图
            action = "HumanSegment";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 7) {//脸部融合
            action = "FaceSwap";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 8) {//人像发色
            action = "HairStyle";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 9) {//动态变焦
            action = "DollyZoom";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 10) {//流体特效
            action = "ImageFlow";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 11) {
            action = "StretchRecovery";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 12) {
            action = "ImageStyleConversion";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 13) {
            action = "PotraitEffect";        // API Action
            version = "2020-08-26";        // API version
            contentType = "application/x-www-form-urlencoded";
        } else if (type == 23) {//图片超分
            action = "OverResolutionV2";        // API Action
            version = "2022-08-31";        // API version
            contentType = "application/json";

            List<String> images = new ArrayList<>();
            images.add(imageBase64);

            JSONObject postData = new JSONObject();
            try {
                // The JSON types differ only in req_key and, for type 4, target_age.
                postData.put("req_key", "lens_vida_nnsr");
                postData.put("binary_data_base64", new JSONArray(images));

                jsonBody = postData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 25) {//图片评分
            action = "ImageScoreV2";        // API Action
            version = "2022-08-31";        // API version
            contentType = "application/json";

            List<String> images = new ArrayList<>();
            images.add(imageBase64);

            JSONObject postData = new JSONObject();
            try {
                postData.put("req_key", "lens_vida_single_pic");
                postData.put("binary_data_base64", new JSONArray(images));

                jsonBody = postData.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null from storage is treated as empty. If either key is empty, the keys are fetched first
     * and the request is sent from the fetch callback.
     */
    public void init(int type, String url, String template, String cartoonType, int age, String hairType, ResultCallback callback) {
        this.type = type;
        // The url argument is stored as imageBase64, so callers pass the Base64 image text here.
        this.imageBase64 = url;
        this.template = template;
        this.cartoonType = cartoonType;
        // age becomes targetAge, which only type 4 sends.
        this.targetAge = age;
        this.hairType = hairType;
        this.callback = callback;

        // The keys are reread from storage on every call, replacing any keys set on the instance
        // earlier.
        accessKey = MmkvUtils.getString("ak");
        secretKey = MmkvUtils.getString("sk");

        if (accessKey == null) {
            accessKey = "";
        }

        if (secretKey == null) {
            secretKey = "";
        }

        // Both keys must be non-empty to skip the fetch; if either one is empty, both are fetched
        // again.
        if (accessKey.isEmpty() || secretKey.isEmpty()) {
            fetchAccount();
        } else {
            send();
        }

    }


    /**
     * Form fields are passed unencoded; FormBody percent-encodes them when writing the body. The
     * JSON types send jsonBody as-is, so its bytes are exactly the ones hashed.
     */
    public final void postRequest(String base64, String template, String authorization) throws JSONException {
        RequestBody requestBody = null;
        RequestBody fileBody = null;

        // A new OkHttpClient is built for each request.
        OkHttpClient client = new OkHttpClient();

        // A type not listed leaves the body null. OkHttp rejects a POST without a body, and send()
        // turns that exception into callback.error().
        if (type == 1) { //卡通化
            // Fields are added in the same order that buildPayload() hashes them for this type.
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("cartoon_type", cartoonType)
                    .build();
        } else if (type == 2) {
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .build();
        } else if (type == 3) {//美颜大师
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("do_risk", "false")
                    .build();
        } else if (type == 4) {//年龄变化
            // getBytes() uses the default charset, which is UTF-8 on Android.
            fileBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
        } else if (type == 5) {//动图生成
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .build();
        } else if (type == 6) {//人像抠图
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("refine", "0")
                    .add("return_foreground_image", "1")   //1表示输出前景图
                    .build();
        } else if (type == 7) {//脸部融合
            // This is the only branch that sends the template.
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("template_base64", template)
                    .add("action_id", "faceswap")
                    .add("version", "2.0")
                    .add("do_risk", "false")
                    .build();
        } else if (type == 8) {//人像发色
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("hair_type", hairType)
                    .add("do_risk", "false")
                    .build();
        } else if (type == 9) {//动态变焦
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .build();
        } else if (type == 10) {//流体特效
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .build();
        } else if (type == 11) {
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .build();
        } else if (type == 12) {
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("type", cartoonType)
                    .build();
        } else if (type == 13) {
            fileBody = new FormBody.Builder()
                    .add("image_base64", base64)
                    .add("type", hairType)
                    .build();
        } else if (type == 23) {//图片超分
            fileBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
        } else if (type == 25) {//图片评分
            fileBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
        }

        requestBody = fileBody;
        Request.Builder requestBuilder = new Request.Builder();

        // Action and Version must match the query string in the canonical request, or the
        // signature will not verify.
        String url = "https://visual.volcengineapi.com" + "/?Action=" + action + "&Version=" + version;
        // The URL passes through HostSetting.url before use, while the Host header and the
        // signature keep the fixed host.
        requestBuilder.url(app.network.HostSetting.url(url));
        // These header values are the ones that were signed, except User-Agent, which is sent but
        // is not in the signed list.
        requestBuilder.header("Host", "visual.volcengineapi.com");
        requestBuilder.header("User-Agent", "volc-sdk-android/v1.0.0");
        requestBuilder.header("Content-Type", contentType);
        requestBuilder.header("X-Date", signer.getXDate());
        requestBuilder.header("X-Content-Sha256", payloadHash);
        requestBuilder.header("Authorization", authorization);
        requestBuilder.post(requestBody);


        Call call = client.newCall(requestBuilder.build());
        // OkHttp runs these callbacks on its own worker thread, not the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) {
                    callback.error();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so the body is read once and
                    // the text is reused below.
                    String str = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // optString turns a numeric code into text, so a numeric 10000 also
                        // matches "10000".
                        String code = jsonObject.optString("code", "error");
                        // If data is an object, optString returns its JSON text, which the
                        // branches then parse again. A missing data field becomes "error". Parsing
                        // that throws JSONException and ends in error(), except for type 25, which
                        // passes "error" to onResult.
                        String data = jsonObject.optString("data", "error");
                        // "10000" is the only code treated as success. A missing code becomes
                        // "error" and goes to callback.error().
                        if (code.equals("10000")) {
                            if (callback != null) {
                                // A missing image field is passed to onResult as the literal text
                                // "error", not reported through error().
                                if (type == 1 || type == 2 || type == 3 || type == 7 || type == 8 || type == 11 || type == 12 || type == 13) {
                                    JSONObject data1 = new JSONObject(data);
                                    String str1 = data1.optString("image", "error");
                                    callback.onResult(str1);
                                } else if (type == 4 || type == 23) {
                                    JSONObject data1 = new JSONObject(data);
                                    // optJSONArray returns null when the field is missing or is
                                    // not an array, and that case goes to error().
                                    JSONArray imageArr = data1.optJSONArray("binary_data_base64");
                                    if (imageArr != null && imageArr.length() > 0) {
                                        // Only the first element is returned; any others are
                                        // ignored.
                                        String imageStr = imageArr.get(0).toString();
                                        callback.onResult(imageStr);
                                    } else {
                                        callback.error();
                                    }
                                } else if (type == 5 || type == 9 || type == 10) {
                                    JSONObject data1 = new JSONObject(data);
                                    String str1 = data1.optString("video", "error");
                                    callback.onResult(str1);
                                } else if (type == 6) {
                                    JSONObject data1 = new JSONObject(data);
                                    // Type 6 asked for the foreground image, so this branch reads
                                    // that field instead of image.
                                    String str1 = data1.optString("foreground_image", "error");
                                    callback.onResult(str1);
                                } else if (type == 25) {
                                    // Type 25 hands back the whole data object as a JSON string.
                                    callback.onResult(data);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.error();
                            }
                        }
                    } catch (JSONException e) {
                        // This catch covers both the outer parse and the inner parse of data.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.error();
                        }
                    }
                    // Logs the raw body after the callback has run, whatever the code was.
                    Log.e("123:", "onResponse1: " + str);
                } else {
                    Log.e("123:", "onResponse2: " + response.toString());
                    if (callback != null) {
                        callback.error();
                    }
                }
            }
        });
    }

}
