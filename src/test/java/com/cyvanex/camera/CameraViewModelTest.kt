/*
 * Exercises CameraViewModel taken from the Koin container. The tests cover a file record's insert,
 * query, rename and delete through LiveData, the default card-type list, and a car recognition
 * call that uses keys and a token fetched from remote services. Results arrive in LiveData later,
 * so await idles the main looper and polls the value. The write calls take a key string and later
 * echo it in keyEvent, and waiting for that echo is how the end of each write is detected.
 */
package com.cyvanex.camera

import android.os.Looper
import androidx.lifecycle.LiveData
import app.file.dao.FileItem
import app.network.CloudApiService
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking

@RunWith(AppTestRunner::class)
class CameraViewModelTest {
    @After
    fun tearDown() = closeApp()

    /** Runs the main looper until the LiveData the call left in place holds a value that fits. */
    private fun <T> await(live: () -> LiveData<T>, fits: (T?) -> Boolean = { it != null }): T? {
        // Allows 300 rounds with a 10 ms sleep each, about 3 s. The getter is called every round,
        // so a LiveData the call replaced is read anew; on timeout error() throws
        // IllegalStateException.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            live().value.let { if (fits(it)) return it }
            Thread.sleep(10)
        }
        error("no result")
    }

    @Test
    fun recordStoredReadUpdatedAndDeleted() {
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        val item = FileItem().apply {
            title = "文件扫描1"
            images = "[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\"]"
            time = 1000L
        }

        viewModel.insertFile(item, "save_id_insert")
        assertEquals("save_id_insert", await({ viewModel.keyEvent }))
        // updateTime carries the new row id, and the insert also set item.id, so the two must
        // agree.
        val id = viewModel.updateTime.value!!.toInt()
        assertEquals(item.id, id)

        // The stored record comes back in another shape: title becomes name, the first entry of
        // the images JSON array becomes path (/sdcard/a.jpg), and time becomes createTime.
        viewModel.queryFile(id)
        val stored = await({ viewModel.currentFile })!!
        assertEquals("文件扫描1", stored.name)
        assertEquals("/sdcard/a.jpg", stored.path)
        assertEquals(1000L, stored.createTime)

        stored.name = "改名"
        viewModel.updateFile(stored, "rename_file")
        // Waits for rename_file itself, since keyEvent may still hold the insert key.
        await({ viewModel.keyEvent }) { it == "rename_file" }
        viewModel.queryFileList()
        // the app's database may already hold other tests' records
        assertEquals(listOf("改名"), await({ viewModel.fileList })!!.filter { it.id == id }.map { it.title })

        viewModel.deleteFile(stored, "delete_file")
        await({ viewModel.keyEvent }) { it == "delete_file" }
        viewModel.queryFileList()
        assertTrue(await({ viewModel.fileList })!!.none { it.id == id })
    }

    @Test
    fun cardTypesStartWithBankCardSelected() {
        val viewModel = GlobalContext.get().get<CameraViewModel>()
        viewModel.getCardType()
        val types = await({ viewModel.certTypes })!!
        // Nine card types, and only the bank card (银行卡) is chosen by default.
        assertEquals(9, types.size)
        assertEquals(listOf("银行卡"), types.filter { it.isChoose }.map { it.type })
    }

    @Test
    fun carIsRecognisedFromThePhoto() {
        // Baidu keys from the key server, then a token for them, as the capture screens do
        val keys = arrayOfNulls<String>(2)
        val done = CountDownLatch(1)
        // The callback stores both keys and counts down the latch; the wait gives up after 10 s
        // and fails the assertion.
        KeyInfro.getAcccount("dbfdj", false, "hzzjjs", object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) { keys[0] = ak; keys[1] = sk; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        val answer = runBlocking {
            // Requests a token with the client-credentials grant and the two fetched keys; the
            // answer is read as a map.
            CloudApiService(3).service.getAccessToken(mapOf("grant_type" to "client_credentials", "client_id" to keys[0]!!, "client_secret" to keys[1]!!))
        }
        val token = (answer as Map<*, *>)["access_token"] as String
        // A 64 by 48 solid red PNG, base64-encoded as the image parameter.
        val photo = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = Color.RED; fillRect(0, 0, 64, 48) }
        }
        val image = Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(photo, "png", it) }.toByteArray())

        val viewModel = GlobalContext.get().get<CameraViewModel>()
        viewModel.carIdenty(token, hashMapOf("image" to image))
        val car = await({ viewModel.carIdentyResult })!!
        assertTrue(car.items.isNotEmpty() && car.items[0].name.isNotEmpty())
        assertTrue(car.carColor.isNotEmpty())
        // 64 * 8 / 10 is 51 in integer division, the width the recognition result must report.
        assertEquals(64 * 8 / 10, car.dimensions.width)
    }
}
