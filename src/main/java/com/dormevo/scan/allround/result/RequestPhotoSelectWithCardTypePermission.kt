package com.dormevo.scan.allround.result

import app.permission.util.BannerHelper as ClickBinder

class RequestPhotoSelectWithCardTypePermission(private val activity: CardCaptureActivity) :
    () -> Unit {
    override fun invoke() {
        // The card-type picker start is handed to ClickBinder as a callback.
        ClickBinder.requestPermission(activity, StartPhotoSelectWithCardTypeAction(activity))
    }
}
