package com.app.userprofile

/**
 * One configuration value of the app server.
 */
data class ConfigItem(
    var configValue: String? = null,
    var status: Int = 0
)
