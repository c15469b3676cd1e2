/*
 * Runs when the retake confirmation is accepted. It records the pager's current page if photos are
 * loaded, then starts CardCaptureActivity for a single retake, passing the activity's content type
 * and card type.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.zj.magnifier.moremultiple.R
import app.ui.dialog.ConfirmDialog

class ReplaceClickListener(private val activity: ImageEditActivity) : ConfirmDialog.OnConfirmListener {
    override fun onClick() {
        if (activity.getPhotos() != null)
            // Stored only when getPhotos() is non-null; otherwise the previously set position is
            // kept.
            activity.setCurrentPosition(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
        val intent =
            Intent(activity, CardCaptureActivity::class.java).putExtra(
                "contentType",
                activity.getContentType()
            )
                .putExtra("isagin", 1)
                .putExtra("isSelectorqNumber", 1).putExtra("cardType", activity.getCardType())
        // The result comes back to the activity under request code 600.
        activity.startActivityForResult(intent, 600)
    }
}
