package app.network

import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class CloudApiServiceTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun agreementLinksComeFromTheLocalServer() {
        val response = runBlocking { CloudApiService(ApiHost.APP_HOST).service.getProtocolConfig() }
        assertEquals(200, response.code)
        val links = response.data!!.associate { it.protocolType to it.protocolUrl!! }
        assertEquals(setOf(1, 2, 7, 8), links.keys)
        // the link names the app source the header interceptor sent, on the server the setting names
        assertTrue(links[1]!!.startsWith(System.getProperty(HostSetting.PROPERTY) + "protocol/dbfdj/"))
        val page = OkHttpClient().newCall(Request.Builder().url(links[1]!!).build()).execute().body!!.string()
        assertTrue(page.contains("<title>隐私政策</title>"))
    }
}
