/*
 * Serializable holder of direction, numeric log id, nested word results and their count.
 */
package com.app.userprofile

import java.io.Serializable

data class CarQualityResponse(
    val direction: Int,
    val log_id: Long,
    val words_result: WordsResult,
    val words_result_num: Int
) : Serializable
