package com.dormevo.scan.allround.result

import app.permission.util.BannerHelper as ClickBinder

class PhotoSelectPermissionAction(private val activity: CardCaptureActivity) :
    () -> Unit {
    override fun invoke() {
        // Opening the picker is handed to ClickBinder as a callback rather than run directly here.
        ClickBinder.requestPermission(activity, StartPhotoSelectAction(activity))
    }
}
