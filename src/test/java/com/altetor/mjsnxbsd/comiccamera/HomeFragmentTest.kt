package com.altetor.mjsnxbsd.comiccamera

import android.os.Looper
import android.view.View
import com.altetor.mjsnxbsd.cartoon.FunctionalDisplayActivity
import com.app.magnifier.MainActivity
import com.dormevo.scan.allround.result.CardCaptureActivity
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
        val tiles = listOf(
            R.id.im_fun_fdj to ComicCameraActivity::class.java,
            R.id.iv_fy to com.altetor.mjsnxbsd.camera.ComicCameraActivity::class.java,
            R.id.iv_gszh to FormatActivity::class.java,
            R.id.iv_rxtx to FunctionalDisplayActivity::class.java,
            R.id.im_fun_wztq to CardCaptureActivity::class.java,
            R.id.iv_mine to MineActivity::class.java,
            R.id.ll_beian to WebViewActivity::class.java,
            R.id.iv_sdt to FlashlightActivity::class.java,
            R.id.iv_sjjw to GuideActivity::class.java,
            R.id.iv_ljql to WasteCleanActivity::class.java,
        )
        for ((id, screen) in tiles) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            main.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            when (id) {
                R.id.iv_rxtx -> assertEquals(13, started.getIntExtra("type", 0))
                R.id.im_fun_wztq -> assertEquals(2, started.getIntExtra("contentType", 0))
                R.id.ll_beian -> assertEquals("备案", started.getStringExtra("title"))
            }
        }
    }
}
