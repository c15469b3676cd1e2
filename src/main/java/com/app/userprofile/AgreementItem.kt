package com.app.userprofile

/** One agreement link of the app server's protocol config: type 1 privacy, 2 user, 7 SDK list, 8 detailed list. */
data class AgreementItem(
    var protocolType: Int? = null,
    var protocolUrl: String? = null
)
