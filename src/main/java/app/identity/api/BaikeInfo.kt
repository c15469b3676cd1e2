package app.identity.api

import app.core.helper.safeApiCall as withNetwork
import app.data.remote.bean.response.CarIdentyResponse
import app.data.remote.bean.response.SealIdentyResponse
import app.network.client.ApiClient
import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.FeedbackRequest
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.model.StretchRestoreResponse
import com.app.userprofile.UserProfile
import com.app.userprofile.result.Result2
import java.io.IOException

/**
 * Each request builds its own service from ApiClient(1). Only login, feedback and getSMS go
 * through withNetwork; the identify calls below do not.
 */
class BaikeInfo {
    suspend fun login(
        map: Map<String, Any>,
        phone: String,
        code: String,
    ): Result2<UserProfile> {
        return withNetwork {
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

    suspend fun  requestSMS(
        headers: Map<String, Any>,
        phone: String,
        token: String,
    ): Result2<Any> {
        val api = ApiClient(1).createService()
        val response = api.sendSms(headerMap = headers, phone = phone, token = token)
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
        val api = ApiClient(1).createService()
        val response = api.loginByCode(headerMap = headerMap, phone = phone, code = code)
        if (response.code == 200) {
            return Result2.Success(response.data)
        } else {
            return Result2.Error(IOException(response.message.toString()))
        }
    }

    suspend fun requestFeedback(beanSup: FeedbackRequest) : Result2<String> {
        val api = ApiClient(1).createService()
        val response = api.feedback(beanSup)
        if (response.code == 200) {
            return Result2.Success(response.data)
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
        val api = ApiClient(1).createService()
        val response = api.sealIdenty(token, params)
        return Result2.Success(response)
    }

    /**
     * Same contract as sealIdenty: always Success, exceptions propagate.
     */
    suspend fun carIdenty(
        token: String,
        params: HashMap<String, String>,
    ): Result2<CarIdentyResponse> {
        val api = ApiClient(1).createService()
        val response = api.carIdenty(token, params)
        return Result2.Success(response)
    }

    suspend fun stretchRestore(
        token: String,
        params: HashMap<String, String>,
    ): Result2<StretchRestoreResponse> {
        val api = ApiClient(1).createService()
        val response = api.stretchRestore(token, params)
        return Result2.Success(response)
    }

    suspend fun redWine(
        token: String,
        params: HashMap<String, String>,
    ): Result2<RedWineResponse> {
        val api = ApiClient(1).createService()
        val response = api.redWine(token, params)
        return Result2.Success(response)
    }

    suspend fun businessLicense(
        token: String,
        params: HashMap<String, String>,
    ): Result2<BusinessLicenseResponse> {
        val api = ApiClient(1).createService()
        val response = api.businessLicense(token, params)
        return Result2.Success(response)
    }

    suspend fun locationIdenty(
        token: String,
        params: HashMap<String, String>,
    ): Result2<LocationIdentyResponse> {
        val api = ApiClient(1).createService()
        val response = api.locationIdenty(token, params)
        return Result2.Success(response)
    }
}
