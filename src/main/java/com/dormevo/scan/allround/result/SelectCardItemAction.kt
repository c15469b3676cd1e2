/*
 * Applies a tap on a card-type list entry. It highlights the entry, stores that entry's type,
 * resets the capture, and then shows the camera layout and the back-side label.
 */
package com.dormevo.scan.allround.result

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.app.userprofile.CertTypeItem
import com.zj.magnifier.moremultiple.R

class SelectCardItemAction(private val activity: CardCaptureActivity, private val position: Int) :
    () -> Unit {
    override fun invoke() {
        // When isAgin is anything other than 0, the tap does nothing.
        if (CardCaptureActivity.isAgin(activity) == 0) {
            CardCaptureActivity.cardAdapter(activity).selectItem(position)
            CardCaptureActivity
                .setCardTypeField(
                    activity,
                    (CardCaptureActivity.cardAdapter(activity).data[position] as CertTypeItem).type!!
                )
            CardCaptureActivity.resetCapture(activity)
            activity.findViewById<LinearLayout>(R.id.ly_camera).isInvisible = false
            activity.findViewById<TextView>(R.id.tv_card_back).isVisible = true
        }
    }


}
