/*
 * Walks every tile on the main screen's home page and checks which activity each one starts. It
 * also checks the extra that selects a mode: "contentType" for CardCaptureActivity tiles and
 * "type" for FunctionalDisplayActivity tiles. A second test follows the restore tile through photo
 * picking: it feeds back a picked Photo as a result and expects RestoreImageActivity to receive
 * that same Photo.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.os.Looper
import android.view.View
import com.altetor.mjsnxbsd.cartoon.FunctionalDisplayActivity
import com.app.magnifier.MainActivity
import com.dormevo.scan.allround.result.CardCaptureActivity
import com.dormevo.scan.allround.result.PhotoSelectActivity
import com.lantetor.nausjiz.Photo
import com.fenritix.web.agreement.WebViewActivity
import com.valvono.search.MineActivity
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class HomeFragmentTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun eachTileOpensItsScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Maps each capture tile to the contentType that CardCaptureActivity must receive; for
        // example, R.id.tv_fun_wjsm must send 0.
        val captures = mapOf(R.id.im_fun_wztq to 2, R.id.tv_fun_wjsm to 0, R.id.tv_fun_zjsm to 1, R.id.tv_fun_hjsb to 3, R.id.tv_fun_tjsy to 4,
            R.id.tv_fun_yyzz to 7, R.id.tv_fun_dbsb to 8, R.id.tv_fun_cxsb to 9, R.id.tv_fun_yzsb to 10)
        // Maps each effect tile to the "type" that FunctionalDisplayActivity must receive; the
        // values are not consecutive, such as 23 and 25 at the end.
        val effects = mapOf(R.id.iv_rxtx to 13, R.id.tv_fun_mhl to 1, R.id.tv_fun_lzpxf to 2, R.id.tv_fun_znbm to 3, R.id.tv_fun_nlbh to 4,
            R.id.tv_fun_hzp to 5, R.id.tv_fun_rxkt to 6, R.id.tv_fun_rxrh to 7, R.id.tv_fun_bbfx to 8, R.id.tv_fun_xqkk to 9,
            R.id.tv_fun_tpld to 10, R.id.tv_fun_lsxf to 11, R.id.tv_fun_fgzh to 12, R.id.tv_fun_tpcfbl to 23, R.id.tv_fun_tppf to 25)
        // The first two entries are ComicCameraActivity classes from two different packages, so
        // the check compares full class names.
        val tiles = listOf(
            R.id.im_fun_fdj to ComicCameraActivity::class.java,
            R.id.iv_fy to com.altetor.mjsnxbsd.camera.ComicCameraActivity::class.java,
            R.id.iv_gszh to FormatActivity::class.java,
            R.id.iv_mine to MineActivity::class.java,
            R.id.ll_beian to WebViewActivity::class.java,
            R.id.iv_sdt to FlashlightActivity::class.java,
            R.id.iv_sjjw to GuideActivity::class.java,
            R.id.iv_ljql to WasteCleanActivity::class.java,
        ) + captures.keys.map { it to CardCaptureActivity::class.java } + effects.keys.map { it to FunctionalDisplayActivity::class.java }
        for ((id, screen) in tiles) {
            // Advances the looper clock two seconds before each tap, so the taps are spaced apart
            // on the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            main.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity consumes the intent, so each iteration sees only the start
            // caused by its own tap.
            val started = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // The default of -1 means a missing extra fails the check instead of matching.
            captures[id]?.let { assertEquals(it, started.getIntExtra("contentType", -1)) }
            effects[id]?.let { assertEquals(it, started.getIntExtra("type", -1)) }
            if (id == R.id.ll_beian) assertEquals("备案", started.getStringExtra("title"))
        }
    }

    @Test
    fun restoreTilePicksOnePhotoForTheRestoreScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        main.findViewById<View>(R.id.tv_fun_txhf).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking the photo is a start for result, so it is read from the for-result queue, not
        // from the plain start queue.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(PhotoSelectActivity::class.java.name, pick.intent.component!!.className)
        // The picker is asked for exactly one photo.
        assertEquals(1, pick.intent.getIntExtra("isSelectorqNumber", 0))
        val photo = Photo(arrayListOf("/x.jpg"), "文件扫描", "t", "", 0, 1L)
        // Sends result code 701 with the picked Photo back to the main screen, as the picker
        // would.
        shadowOf(main).receiveResult(pick.intent, 701, Intent().putExtra("photos", photo))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(RestoreImageActivity::class.java.name, started.component!!.className)
        // The same Photo that came back from the picker is expected to be forwarded to the restore
        // screen, compared with equals().
        assertEquals(photo, started.getParcelableExtra<Photo>("photos"))
    }
}
