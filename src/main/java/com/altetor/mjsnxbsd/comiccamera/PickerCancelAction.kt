/*
 * Callback that reloads the given DocumentPhotoActivity each time it runs.
 */
package com.altetor.mjsnxbsd.comiccamera

class PickerCancelAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    override fun invoke() {
        activity.reload()
    }

}
