package com.app.userprofile

/** A config entry of the app server: configValue holds the entry's JSON text; status 1 = in force. */
data class ConfigItem(
    var configValue: String? = null,
    var status: Int = 0
)
