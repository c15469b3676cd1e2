/*
 * When a retake is confirmed, records which page the pager is showing and opens the capture screen
 * in retake mode, expecting a result under request code 600.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zj.magnifier.moremultiple.R
import app.ui.dialog.ConfirmDialog

/**
 * 重拍替换确认回调。记录当前页下标后打开采集页。
 */
internal class RetakeConfirmListener(private val activity: ImageEditActivity) : ConfirmDialog.OnConfirmListener {

    override fun onClick() {
        // The index is only recorded when photos exist; the capture screen opens either way.
        if (activity.photos != null) {
            activity.setCurrentPhotoIndex(
                (activity.findViewById<View>(R.id.imgs_viewpager) as ViewPager2).getCurrentItem()
            )
        }
        val intent = Intent(activity, CardCaptureActivity::class.java)
        intent.putExtra("contentType", activity.contentType)
            .putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", activity.cardType)
        activity.startActivityForResult(intent, 600)
    }
}
