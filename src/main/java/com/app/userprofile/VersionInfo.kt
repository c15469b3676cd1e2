package com.app.userprofile

/**
 * The version description carried in a configuration value.
 */
data class VersionInfo(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: String? = null
)
