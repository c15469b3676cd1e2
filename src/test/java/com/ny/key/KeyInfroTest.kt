package com.ny.key

import com.zj.magnifier.moremultiple.AppTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class KeyInfroTest {

    private class Keys : AccountCallBack() {
        val done = CountDownLatch(1)
        val got = mutableMapOf<String, String?>()
        var failed = false
        override fun zijieInfro(ak: String?, sk: String?) { got["ak"] = ak; got["sk"] = sk }
        override fun baiduInfro(ak: String?, sk: String?) { got["baidu_ak"] = ak; got["baidu_sk"] = sk }
        override fun callshowInfro(appKey: String?) { got["callshow"] = appKey }
        override fun jishuInfro(appKey: String?) { got["jishu"] = appKey; done.countDown() }
        override fun error() { failed = true; done.countDown() }
    }

    @Test
    fun keysAreFetchedDecryptedAndHandedOn() {
        val keys = Keys()
        KeyInfro.getAcccount("dbfdj", false, "hzzjjs", keys)
        assertTrue(keys.done.await(10, TimeUnit.SECONDS))
        assertEquals(false, keys.failed)
        assertTrue(keys.got["ak"]!!.startsWith("AKLT"))
        assertTrue(keys.got["baidu_ak"]!!.isNotEmpty() && keys.got["baidu_sk"]!!.isNotEmpty())
        // another app source gets other keys
        val other = Keys()
        KeyInfro.getAcccount("other", true, callback = other)
        assertTrue(other.done.await(10, TimeUnit.SECONDS))
        assertTrue(other.got["ak"] != keys.got["ak"])
    }

    @Test
    fun aRefusedRequestEndsInError() {
        val keys = Keys()
        KeyInfro.getAcccount("", false, "hzzjjs", keys)
        assertTrue(keys.done.await(10, TimeUnit.SECONDS))
        assertTrue(keys.failed && keys.got.isEmpty())
    }
}
