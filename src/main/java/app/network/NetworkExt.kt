package app.network

import java.util.concurrent.TimeUnit
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit

// OkHttp/Retrofit members under the names BaseApiClient and CloudApiService call them by.

fun HttpLoggingInterceptor.`ㄞㅙㆆㄞ￡￡ㄞ￡ㅙ`(level: HttpLoggingInterceptor.Level) = setLevel(level)

fun OkHttpClient.Builder.ㆆㅙㅙㆆㆆㆆㅙㆆㆆ(interceptor: Interceptor) = addInterceptor(interceptor)

fun OkHttpClient.Builder.`ㅙㆆㆆ￡`(timeout: Long, unit: TimeUnit) = connectTimeout(timeout, unit)

fun OkHttpClient.Builder.`ㆆㄞ￡ㆆ`(timeout: Long, unit: TimeUnit) = readTimeout(timeout, unit)

fun OkHttpClient.Builder.`ㄞ￡ㄞㄞㅙ￡`(cookieJar: CookieJar) = cookieJar(cookieJar)

fun Retrofit.Builder.ㆆㅙㅙㆆㆆㆆㅙㆆㆆ(factory: Converter.Factory) = addConverterFactory(factory)
