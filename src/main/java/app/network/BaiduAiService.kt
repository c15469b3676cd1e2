/*
 * Declares the Retrofit HTTP endpoints the app calls as suspend functions. There are two groups:
 * image recognition, image processing and OCR calls that post to absolute aip.baidubce.com URLs,
 * and account and app-config calls on relative paths. Each recognition call takes an access token
 * as the access_token query parameter, so a token from getAccessToken is needed first. Retrofit
 * resolves relative paths against the base URL of the Retrofit instance that creates this
 * interface, while absolute URLs ignore that base.
 */
package app.network

import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.userprofile.UserProfile
import com.app.userprofile.FeedbackRequest
import com.app.userprofile.VersionQuery
import com.app.userprofile.ConfigItem
import com.app.userprofile.AgreementItem
import com.app.userprofile.StretchRestoreResponse
import com.app.userprofile.TranslationResponse
import com.appbase.network.ApiResponse

import java.util.HashMap

import app.api.model.recognition.response.CarIdentyResponse as BaiduCarResultResponse
import app.api.model.recognition.response.SealIdentyResponse as SealResultResponse

import retrofit2.http.Header
import retrofit2.http.QueryMap
import retrofit2.http.Part
import retrofit2.http.POST
import retrofit2.http.Multipart
import retrofit2.http.PartMap
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import retrofit2.http.FormUrlEncoded
import retrofit2.http.FieldMap
import retrofit2.http.Body

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

interface BaiduAiService {

    @POST("oauth/2.0/token")
    suspend fun getAccessToken(
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Any

    /**
     * Form-encoded: each FieldMap entry becomes one field of the request body, while the token
     * travels in the URL. Retrofit fails the call if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/car")
    suspend fun recognizeCar(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): BaiduCarResultResponse


    /**
     * Follows the same token and form pattern as recognizeCar; only the path and the response type
     * differ.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    suspend fun recognizeRedWine(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ):RedWineResponse


    /**
     * Multipart: each PartMap entry becomes a named part, and the image is added as a separate
     * part. Unlike the form-encoded recognition calls, this result comes wrapped in ApiResponse.
     */
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun translateImage(
        @Query("access_token") accessToken: String,
        @PartMap params: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ): ApiResponse<TranslationResponse>


    /**
     * 图像增强与特效 - 拉伸图像恢复
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore")
    suspend fun restoreStretch(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ):StretchRestoreResponse

    /**
     * OCR 印章识别
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/seal")
    suspend fun recognizeSeal(
        @Query("access_token") token: String,
        @FieldMap params: HashMap<String, String>
    ): SealResultResponse


    /**
     * Same form-encoded pattern as recognizeSeal, parsed into BusinessLicenseResponse.
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    suspend fun recognizeBusinessLicense(
        @Query("access_token") token: String,
        @FieldMap params: HashMap<String, String>
    ): BusinessLicenseResponse




    /**
     * 地标识别
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark")
    suspend fun recognizeLandmark(
        @Query("access_token") token: String,
        @FieldMap params: HashMap<String, String>
    ): LocationIdentyResponse




    /**
     * 1.发送验证信息
     * 2.手机号登录
     * 3.游客注册或者登录
     * */
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun sendAuthSms(
        @HeaderMap params: Map<String, @JvmSuppressWildcards Any>,
        @Query("phoneNumber") phone: String,
        @Query("from") from: String
    ): ApiResponse<Any>

    /**
     * The phone number and code go in the URL query string, not the body, even though the method
     * is POST. Each map entry becomes one request header.
     */
    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun loginByPhone(
        @Query("phoneNumber") phone: String,
        @Query("code") code: String,
        @HeaderMap params: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<UserProfile>


    /**
     * The converter serializes the map as the request body, and reqimei is sent as a single
     * header.
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun registerTourist(
        @Body params: Map<String, @JvmSuppressWildcards Any>,
        @Header("reqimei") reqimei: String
    ): ApiResponse<UserProfile>


    /**
     * app服务
     * 1.配置信息
     * 2.协议配置
     * 3.反馈信息
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getConfigList(
        @Body query: VersionQuery
    ): ApiResponse<ConfigItem>

    /**
     * Takes no arguments, so Retrofit sends this POST with an empty body.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getProtocolConfig(): ApiResponse<List<AgreementItem>>

    /**
     * The converter serializes the FeedbackRequest as the body, and the reply's data is a String
     * inside ApiResponse.
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(
        @Body body: FeedbackRequest
    ): ApiResponse<String>

}
