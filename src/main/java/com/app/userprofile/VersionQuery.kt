/*
 * Mutable holder of the three query fields, all null until set.
 */
package com.app.userprofile

/** Body of the app server's config lookup (configInfo/list.json). */
class VersionQuery {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
