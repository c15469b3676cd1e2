/*
 * Toggles the activity's flash mode between off and on for capture.
 */
package com.dormevo.scan.allround.result

import androidx.camera.core.ImageCapture

class FlashToggle(private val activity: CardCaptureActivity) : (() -> Unit) {
    override fun invoke() {
        // Any mode other than off, such as auto, becomes off here.
        if (activity.flashModeValue == ImageCapture.FLASH_MODE_OFF) {
            activity.flashModeValue = ImageCapture.FLASH_MODE_ON
        } else {
            activity.flashModeValue = ImageCapture.FLASH_MODE_OFF
        }
        // When imageCapture is null, only flashModeValue changes.
        activity.imageCapture?.flashMode = activity.flashModeValue
    }
}
