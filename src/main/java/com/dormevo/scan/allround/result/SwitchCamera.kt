/*
 * Asks the activity to switch camera mode, always passing 1.
 */
package com.dormevo.scan.allround.result

class SwitchCamera(private val activity: CardCaptureActivity) : (() -> Unit) {
    override fun invoke() {
        activity.switchCameraMode(1)
    }
}
