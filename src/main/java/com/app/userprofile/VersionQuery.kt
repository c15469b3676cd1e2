package com.app.userprofile

/**
 * Request body of the configuration query.
 */
class VersionQuery {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
