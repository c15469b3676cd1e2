/*
 * Serializable box given by left, top, width and height as Ints, used by SealResult.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class Location(
    var height: Int,
    var left: Int,
    var top: Int,
    var width: Int
) : Serializable
