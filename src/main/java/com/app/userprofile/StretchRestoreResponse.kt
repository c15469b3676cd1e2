package com.app.userprofile

import java.io.Serializable

/**
 * Baidu stretched image restore reply; image is the restored picture as base64.
 */
data class StretchRestoreResponse(var log_id: Long, var image: String?) : Serializable
