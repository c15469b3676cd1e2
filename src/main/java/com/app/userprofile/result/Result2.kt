/*
 * Carries an outcome as a value, an exception or a plain message. toString labels the first two
 * and returns the message unchanged.
 */
package com.app.userprofile.result

sealed class Result2<out T : Any> {
    data class Success<out T : Any>(val data: T) : Result2<T>()
    data class Error(val exception: Exception) : Result2<Nothing>()
    data class ErrorMessage(val message: String) : Result2<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> this.message
        }
    }
}
