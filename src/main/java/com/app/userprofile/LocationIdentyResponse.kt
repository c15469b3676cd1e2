/*
 * Log id plus landmark result, both Serializable so the reply travels whole.
 */
package com.app.userprofile

import java.io.Serializable

/**
 * Baidu landmark recognition reply.
 */
data class LocationIdentyResponse(var log_id: Long, val result: LocationIdentyResult?) : Serializable

data class LocationIdentyResult(var landmark: String?) : Serializable
