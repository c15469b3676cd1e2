/*
 * Builds Retrofit services on an OkHttp client with header parameters, basic logging and a
 * body-buffering interceptor, plus 5-second connect and read timeouts. createService builds a new
 * client for each call, takes its base URL from the host type and converts with Gson. Subclasses
 * add their own settings through configureClient, which runs after the shared interceptors, so any
 * interceptors they add run later in the chain.
 */
package app.network

import android.annotation.SuppressLint
import com.blankj.utilcode.util.DeviceUtils
import app.core.helper.MmkvUtils
import app.core.helper.PackageUtils
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseApiClient {

    @SuppressLint("BinaryOperationInTimber")
    private val httpClient = Interceptor { chain ->
        val request = chain.request()
        val startTime = System.nanoTime()
        val response = chain.proceed(request)
        val endTime = System.nanoTime()

        // The content type is taken before string() consumes the body, so the rebuilt body keeps
        // the same media type.
        val contentType = response.body?.contentType()
        // A null body stays null in the rebuilt response.
        val responseBody = response.body?.string()

        // Return new ResponseBody with the consumed content
        response.newBuilder()
            .body(responseBody?.toResponseBody(contentType))
            .build()
    }

    fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Add logging interceptor
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

        // Add custom interceptor
        builder.addInterceptor(HeaderInterceptor(getCommonParams()))

        // Add both interceptors
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(httpClient)

        // Configure timeouts
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)

        // Additional configuration for subclasses
        configureClient(builder)

        return builder.build()
    }


    // Subclasses customize the OkHttpClient here
    abstract fun configureClient(builder: OkHttpClient.Builder)

    open fun getCommonParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        params["brand"] = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        params["reqtime"] = System.currentTimeMillis()
        params["reqAppSource"] = "dbfdj"
        // Strips dots from the version name and parses the rest, e.g. "1.2.3" becomes 123; any
        // non-digit left over throws NumberFormatException.
        params["appver"] = PackageUtils.getAppVersionName().replace(".", "").toInt()
        params["reqimei"] = ""
        // Falls back to an empty channel when nothing is stored under cpt_chl.
        params["channel"] = MmkvUtils.getString("cpt_chl") ?: ""
        return params
    }

    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {
        val client = Retrofit.Builder()
            .client(createHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ApiHost.getBaseUrl(hostType))
            .build()
            .create(serviceClass)

        return client
    }
}
