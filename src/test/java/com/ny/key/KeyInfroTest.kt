/*
 * Tests the key fetch behind OCR authentication. In one test OcrAuth is set up and must deliver a
 * non-empty token within 10 seconds and store both keys. In the other a request the server refuses
 * must end in the error callback with no keys delivered.
 */
package com.ny.key

import app.core.helper.MmkvUtils
import app.core.share.util.OcrAuth
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class KeyInfroTest {
    @After
    fun tearDown() = closeApp()

    /**
     * Records the callback's results. Only error counts the latch down, so a delivery of keys
     * without an error leaves the await to time out.
     */
    private class Keys : AccountCallBack() {
        val done = CountDownLatch(1)
        val got = mutableMapOf<String, String?>()
        var failed = false
        override fun zijieInfro(ak: String?, sk: String?) { got["ak"] = ak; got["sk"] = sk }
        override fun error() { failed = true; done.countDown() }
    }

    @Test
    fun keysAreFetchedDecryptedStoredAndOpenTheBaiduToken() {
        val token = CompletableFuture<String?>()
        OcrAuth.setup(RuntimeEnvironment.getApplication(), null, object : OcrAuth.TokenListener {
            override fun onResult(accessToken: String?) { token.complete(accessToken) }
        })
        assertTrue(token.get(10, TimeUnit.SECONDS)!!.isNotEmpty())
        assertTrue(MmkvUtils.getString("baidu_ak")!!.isNotEmpty() && MmkvUtils.getString("baidu_sk")!!.isNotEmpty())
    }

    @Test
    fun aRefusedRequestEndsInError() {
        val keys = Keys()
        KeyInfro.getAcccount("", false, "hzzjjs", keys)
        // The await must succeed within 10 seconds, and then error must have fired while
        // zijieInfro never ran.
        assertTrue(keys.done.await(10, TimeUnit.SECONDS))
        assertTrue(keys.failed && keys.got.isEmpty())
    }
}
