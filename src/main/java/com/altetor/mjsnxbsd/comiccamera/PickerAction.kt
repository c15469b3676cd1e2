package com.altetor.mjsnxbsd.comiccamera

import app.permission.util.BannerHelper

class PickerAction(
    private val activity: DocumentPhotoActivity
) : () -> Unit {

    /**
     * Hands BannerHelper a PickerCancelAction, which reloads the activity when invoked.
     */
    override fun invoke() {
        BannerHelper.bind(activity, PickerCancelAction(activity))
    }

}
