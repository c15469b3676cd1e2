/*
 * Drives OcrAuth.setup and OcrHelper.recognizeText end to end under Robolectric. The first test
 * expects setup to report success and a non-empty access token, and to store the fetched key pair.
 * It then recognizes a blank PNG and a file that does not exist. The second test presets a key
 * pair and points the "app.server" property at a closed port, so setup must report false and show
 * a network toast. Every callback is bridged into a CompletableFuture, and the test waits on it
 * with a timeout.
 */
package app.core.share.util

import app.core.helper.MmkvUtils
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import android.os.Looper
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(AppTestRunner::class)
class OcrAuthTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun fetchesKeysAndTokenThenRecognizesAPicture() {
        val app = RuntimeEnvironment.getApplication()
        // A timed get on the future fails the test with a TimeoutException if a listener never
        // fires, instead of hanging the run.
        val ok = CompletableFuture<Boolean?>()
        val token = CompletableFuture<String?>()
        OcrAuth.setup(app, object : OcrAuth.InitListener {
            override fun onResult(isOk: Boolean?) {
                ok.complete(isOk)
            }
        }, object : OcrAuth.TokenListener {
            override fun onResult(accessToken: String?) {
                token.complete(accessToken)
            }
        })
        // The listener passes a Boolean?, so comparing with true makes both null and false fail.
        assertEquals(true, ok.get(20, TimeUnit.SECONDS))
        assertTrue(token.get(5, TimeUnit.SECONDS)!!.isNotEmpty())
        // the fetched key pair is kept, so the next setup goes straight to the token
        assertFalse(MmkvUtils.getString("baidu_ak").isNullOrEmpty())

        val picture = File(app.filesDir, "page.png")
        // A new TYPE_INT_RGB image is all black, so the PNG has no text to find.
        ImageIO.write(BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", picture)
        val answer = CompletableFuture<String>()
        OcrHelper.recognizeText(app, picture.path) { answer.complete(it) }
        // a picture with no text: no words
        assertEquals(0, JSONObject(answer.get(20, TimeUnit.SECONDS)).getJSONArray("words_result").length())

        val missing = CompletableFuture<String>()
        OcrHelper.recognizeText(app, File(app.filesDir, "none.png").path) { missing.complete(it) }
        // The unreadable path is reported as text through the same callback, not as an exception.
        assertTrue(missing.get(20, TimeUnit.SECONDS).contains("cannot read image file"))
    }

    @Test
    fun aNetworkErrorReportsFailureAndTellsTheUser() {
        // With a key pair already stored, setup skips fetching keys and goes straight to the token
        // request, which then hits the unreachable server.
        MmkvUtils.putString("baidu_ak", "bd-any")
        MmkvUtils.putString("baidu_sk", "any")
        val server = System.getProperty("app.server")
        // nothing listens on port 1
        System.setProperty("app.server", "http://127.0.0.1:1/")
        val ok = CompletableFuture<Boolean?>()
        try {
            OcrAuth.setup(RuntimeEnvironment.getApplication(), object : OcrAuth.InitListener {
                override fun onResult(isOk: Boolean?) {
                    ok.complete(isOk)
                }
            })
            assertEquals(false, ok.get(20, TimeUnit.SECONDS))
        } finally {
            System.setProperty("app.server", server)
        }
        // The toast is posted to the main looper, so the looper is drained before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
    }
}
