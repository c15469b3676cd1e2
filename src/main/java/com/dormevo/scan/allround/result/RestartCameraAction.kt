/*
 * Acts as a callback object that restarts the camera on the given capture activity.
 */
package com.dormevo.scan.allround.result

class RestartCameraAction(private val activity: CardCaptureActivity) :
    () -> Unit {
    override fun invoke() {
        CardCaptureActivity.restartCamera(activity)
    }
}
