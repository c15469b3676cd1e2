/*
 * Function object that calls reload on the activity whenever invoked.
 */
package com.altetor.mjsnxbsd.comiccamera

class ReloadAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    override fun invoke() {
        activity.reload()
    }

}
