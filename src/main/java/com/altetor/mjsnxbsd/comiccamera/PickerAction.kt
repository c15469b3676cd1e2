package com.altetor.mjsnxbsd.comiccamera

import app.permission.util.BannerHelper as ClickBinder

class PickerAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    /**
     * Hands ClickBinder a PickerCancelAction, which reloads the activity when invoked.
     */
    override fun invoke() {
        ClickBinder.bind(activity, PickerCancelAction(activity))
    }

}
