/*
 * Acts as a callback that sets the activity's take mode to 2.
 */
package com.dormevo.scan.allround.result

class SetTakeModeAction(private val activity: CardCaptureActivity) : () -> Unit{
    override fun invoke() {
        CardCaptureActivity.setTakeMode(activity,2)
    }
}
