/*
 * Same four Int fields as Location, but a separate type, used by CarIdentyResponse.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class LocationResult(
        var height: Int,
        var left: Int,
        var top: Int,
        var width: Int
): Serializable
