/*
 * Serializable single car match: name, year, score and a BaikeInfo.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class CarResult(
        var baike_info: BaikeInfo,
        var name: String,
        var score: Double,
        var year: String
) : Serializable {
    /**
     * Returns score unchanged, with no scaling or rounding.
     */
    val confidence get() = score
}
