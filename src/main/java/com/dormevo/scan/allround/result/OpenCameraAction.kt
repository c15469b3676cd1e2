/*
 * Acts as a callback object that opens the camera on the given capture activity.
 */
package com.dormevo.scan.allround.result

class OpenCameraAction(private val activity: CardCaptureActivity) : () -> Unit {

    override fun invoke() {
        CardCaptureActivity.openCamera(activity)
    }
}
