package com.dormevo.scan.allround.result

import app.permission.util.BannerHelper

class RequestPhotoSelectWithCardTypePermission(private val activity: CardCaptureActivity) :
    () -> Unit {
    override fun invoke() {
        // The card-type picker start is handed to BannerHelper as a callback.
        BannerHelper.requestPermission(activity, StartPhotoSelectWithCardTypeAction(activity))
    }
}
