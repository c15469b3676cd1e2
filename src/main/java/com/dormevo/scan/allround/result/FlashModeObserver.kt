/*
 * Acts as a property delegate that redraws the flash button icon after every assignment, so the
 * icon follows the current flash mode value.
 */
package com.dormevo.scan.allround.result

import android.widget.ImageView
import androidx.camera.core.ImageCapture
import com.zj.magnifier.moremultiple.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FlashModeObserver(initialValue: Int, private val activity: CardCaptureActivity) :
    ObservableProperty<Int>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Int,
        newValue: Int
    ) {
        // Only FLASH_MODE_ON shows the on icon; every other value, including auto, shows the off
        // icon.
        activity.findViewById<ImageView>(R.id.iv_cameta_light)
            .setImageResource(if(newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_flash_on else R.mipmap.ic_flash_off)
    }
}
