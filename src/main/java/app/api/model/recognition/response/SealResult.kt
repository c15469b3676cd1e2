/*
 * Serializable seal match: one Location, a main Major text, a list of Minor texts, a probability
 * and a type string.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class SealResult(var location: Location, var major: Major, var minor: List<Minor>, var probability: Double, var type: String) :
    Serializable {
    // The names the result screen reads
    val size get() = location
    val topText get() = major
    val otherTexts get() = minor
}
