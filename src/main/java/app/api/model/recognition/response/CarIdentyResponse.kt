/*
 * Serializable car recognition response holding a colour string, one LocationResult box, a Long
 * log_id and a list of CarResult matches, plus read-only aliases.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class CarIdentyResponse(
        var color_result: String,
        var location_result: LocationResult,
        var log_id: Long,
        var result: List<CarResult>
) : Serializable {
    // The names the result screen reads
    val carColor get() = color_result
    /**
     * Despite its name, dimensions returns the whole LocationResult, including left and top.
     */
    val dimensions get() = location_result
    val items get() = result
}
