package com.app.userprofile

/**
 * A file row that can be checked.
 */
data class SelectableFile(
    var src: String? = null,
    var name: String? = null,
    var size: Long? = null,
    var checked: Boolean = false
)
