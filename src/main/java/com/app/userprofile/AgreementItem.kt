package com.app.userprofile

/**
 * One agreement link of the protocol configuration.
 */
data class AgreementItem(
    var protocolType: Int? = null,
    var protocolUrl: String? = null
)
