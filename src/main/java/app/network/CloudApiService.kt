/*
 * Exposes a BaiduAiService for the given host type, created on first access, whose client adds a
 * cookie jar and HostSetting's interceptor.
 */
package app.network

import app.permission.util.Cookies
import okhttp3.OkHttpClient

class CloudApiService(hostType:Int) : BaseApiClient() {
    val serviceLazy: Lazy<BaiduAiService> = lazy {
        createService(BaiduAiService::class.java, hostType)
    }
    val service: BaiduAiService by serviceLazy

    override fun configureClient(builder: OkHttpClient.Builder) {
        builder.cookieJar(Cookies.cookieJar)
        builder.addInterceptor(HostSetting.interceptor)
    }
}
