/*
 * Serializable seal response with a String log_id, a SealResult list and a result_num count.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class SealIdentyResponse(var log_id: String, var result: List<SealResult>, var result_num: Int) :
    Serializable {
    val items get() = result
}
