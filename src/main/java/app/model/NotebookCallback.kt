/*
 * Lets a caller receive a string result through onResult.
 */
package app.model

/**
 * Single-method callback; implementers receive one string per onResult call.
 */
interface NotebookCallback {
    fun onResult(result: String)
}
