/*
 * Same shape as Major; content returns words, and SealResult keeps a list of these.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class Minor(var probability: Double, var words: String) : Serializable {
    val content get() = words
}
