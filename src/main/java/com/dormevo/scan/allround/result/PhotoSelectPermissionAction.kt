package com.dormevo.scan.allround.result

import app.permission.util.BannerHelper

class PhotoSelectPermissionAction(private val activity: CardCaptureActivity) :
    () -> Unit {
    override fun invoke() {
        // Opening the picker is handed to BannerHelper as a callback rather than run directly here.
        BannerHelper.requestPermission(activity, StartPhotoSelectAction(activity))
    }
}
