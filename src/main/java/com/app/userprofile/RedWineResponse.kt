package com.app.userprofile

import java.io.Serializable

/**
 * Baidu red wine recognition reply.
 */
data class RedWineResponse(var log_id: Long, val result: ResultResponse?) : Serializable
