/*
 * Keeps the activity's image capture target rotation in step with how the device is physically
 * held, so captured photos come out upright.
 */
package com.dormevo.scan.allround.result

import android.view.OrientationEventListener
import android.view.Surface

class CaptureOrientationListener(private val activity: CardCaptureActivity) :
    OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation != ORIENTATION_UNKNOWN) {
            // The degrees are cut into 90-degree bands centred on each quadrant: for example, 100
            // gives ROTATION_270, while 320 or 10 fall through to ROTATION_0.
            val rotation: Int = when (orientation) {
                in 45..134 -> {
                    Surface.ROTATION_270
                }
                in 135..224 -> {
                    Surface.ROTATION_180
                }
                in 225..314 -> {
                    Surface.ROTATION_90
                }
                else -> {
                    Surface.ROTATION_0
                }
            }
            // If imageCapture is null, nothing is set. Unknown readings were already skipped
            // above, so the last rotation stays.
            CardCaptureActivity.imageCapture(activity)
                ?.targetRotation = rotation
        }
    }

}
