/*
 * Wraps cloud API calls in Result2. Login, feedback and SMS each have a public wrapper that hands
 * a request function to withNetwork. That request function calls the server, treats code 200 as
 * success and turns any other code into Result2.Error holding an IOException built from the server
 * message. The recognition calls send a token and a parameter map straight to their endpoint and
 * return the raw response inside Success.
 */
package app.identity.api

import app.core.helper.safeApiCall as withNetwork
import app.api.model.recognition.response.CarIdentyResponse
import app.api.model.recognition.response.SealIdentyResponse
import app.network.CloudApiService
import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.FeedbackRequest
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.userprofile.StretchRestoreResponse
import com.app.userprofile.UserProfile
import com.app.userprofile.result.Result2
import java.io.IOException

/**
 * Each request builds its own service from CloudApiService(1). Only login, feedback and getSMS go
 * through withNetwork; the identify calls below do not.
 */
class IdentityService {
    suspend fun login(
        map: Map<String, Any>,
        phone: String,
        code: String,
    ): Result2<UserProfile> {
        return withNetwork {
            // requestLogin takes the header map first but passes it last to loginByPhone, after
            // phone and code.
            requestLogin(map, phone, code)
        }
    }

    suspend fun feedback(beanSup: FeedbackRequest) : Result2<String> {
        return withNetwork {
            requestFeedback(beanSup)
        }
    }

    suspend fun getSMS(
        headers: Map<String, Any>,
        phone: String,
        from: String,
    ): Result2<Any> {
        return withNetwork {
            // The from argument is passed on as the token of the SMS request.
            requestSMS(headers, phone, from)
        }
    }

    /**
     * Public, so a caller can run it directly and bypass the withNetwork wrapper in getSMS.
     */
    suspend fun  requestSMS(
        headers: Map<String, Any>,
        phone: String,
        token: String,
    ): Result2<Any> {
        val api = CloudApiService(1).service
        val response = api.sendAuthSms(headers, phone, token)
        // Only an exact 200 counts as success; a 201, for example, becomes an Error.
        if (response.code == 200) {
            // A missing payload becomes an empty string, so a successful result never carries
            // null.
            val data = response.data ?: ""
            return Result2.Success(data )
        }else {
            // Any code other than 200 becomes an Error; toString() turns a null message into the
            // text "null".
            return Result2.Error(IOException(response.message.toString()))
        }
    }

    suspend fun requestLogin(
        headerMap: Map<String, Any>,
        phone: String,
        code: String,
    ): Result2<UserProfile> {
        val api = CloudApiService(1).service
        val response = api.loginByPhone(phone, code, headerMap)
        if (response.code == 200) {
            // Unlike requestSMS, a 200 with null data gets no default here: the !! throws
            // NullPointerException, so the function ends with an exception instead of returning an
            // Error.
            return Result2.Success(response.data!!)
        } else {
            // Uses the same message mapping as requestSMS.
            return Result2.Error(IOException(response.message.toString()))
        }
    }

    suspend fun requestFeedback(beanSup: FeedbackRequest) : Result2<String> {
        val api = CloudApiService(1).service
        val response = api.addFeedback(beanSup)
        if (response.code == 200) {
            // As in requestLogin, null data on a 200 throws rather than returning Success.
            return Result2.Success(response.data!!)
        } else {
            // The server message is appended straight after the prefix, with no separator.
            return Result2.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    /**
     * The response is wrapped in Success without any status check, and exceptions from the call
     * are not caught here, so callers must handle both.
     */
    suspend fun sealIdenty(token: String, params: HashMap<String, String>): Result2<SealIdentyResponse> {
        val api = CloudApiService(1).service
        val response = api.recognizeSeal(token, params)
        return Result2.Success(response)
    }

    /**
     * Same contract as sealIdenty: always Success, exceptions propagate.
     */
    suspend fun carIdenty(
        token: String,
        params: HashMap<String, String>,
    ): Result2<CarIdentyResponse> {
        val api = CloudApiService(1).service
        val response = api.recognizeCar(token, params)
        return Result2.Success(response)
    }

    /**
     * Calls restoreStretch under the same contract as sealIdenty.
     */
    suspend fun stretchRestore(
        token: String,
        params: HashMap<String, String>,
    ): Result2<StretchRestoreResponse> {
        val api = CloudApiService(1).service
        val response = api.restoreStretch(token, params)
        return Result2.Success(response)
    }

    /**
     * Calls recognizeRedWine under the same contract as sealIdenty.
     */
    suspend fun redWine(
        token: String,
        params: HashMap<String, String>,
    ): Result2<RedWineResponse> {
        val api = CloudApiService(1).service
        val response = api.recognizeRedWine(token, params)
        return Result2.Success(response)
    }

    /**
     * Calls recognizeBusinessLicense under the same contract as sealIdenty.
     */
    suspend fun businessLicense(
        token: String,
        params: HashMap<String, String>,
    ): Result2<BusinessLicenseResponse> {
        val api = CloudApiService(1).service
        val response = api.recognizeBusinessLicense(token, params)
        return Result2.Success(response)
    }

    /**
     * Calls recognizeLandmark, not a method named after location, under the same contract as
     * sealIdenty.
     */
    suspend fun locationIdenty(
        token: String,
        params: HashMap<String, String>,
    ): Result2<LocationIdentyResponse> {
        val api = CloudApiService(1).service
        val response = api.recognizeLandmark(token, params)
        return Result2.Success(response)
    }
}
