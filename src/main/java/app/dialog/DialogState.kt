/*
 * Mutable holder for whether a dialog is shown and its message.
 */
package app.dialog

class DialogState {
    var isShown: Boolean = false
    var message: String? = null
}
