package app.model

/**
 * Single-method callback; implementers receive one string per onResult call.
 */
interface CryptoUtils {
    fun onResult(result: String)
}
