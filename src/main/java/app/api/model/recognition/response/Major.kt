/*
 * Serializable recognised text with its probability; value returns words unchanged.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class Major(var probability: Double, var words: String) : Serializable {
    val value get() = words
}
