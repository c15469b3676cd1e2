package com.dormevo.scan.allround.result

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class CardCaptureTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun tappingACardTypeShowsItsGuideAfterTheTip() {
        val capture = Robolectric.buildActivity(
            CardCaptureActivity::class.java, Intent().putExtra("contentType", 1)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The view model's card types fill the list; the first (银行卡) guide shows at once.
        val list = capture.findViewById<RecyclerView>(R.id.ry_child_function)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 400)
        assertEquals(9, list.adapter!!.itemCount)

        // 身份证 (second item): tip dialog, then its guide and the back-side button.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_icon).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, capture.findViewById<TextView>(R.id.tv_card_back).visibility)
        assertEquals(2131492901, shadowOf(capture.findViewById<ImageView>(R.id.iv_market).drawable).createdFromResId)
        assertEquals(2, capture.maxNumber)
    }
}
