/*
 * Singleton callback that does nothing when invoked, for use wherever a () -> Unit is required.
 */
package com.dormevo.scan.allround.result

object InitViewCallback : () -> Unit {

    override fun invoke() {
        // NO-OP
    }

}
