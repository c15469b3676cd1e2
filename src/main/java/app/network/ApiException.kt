/*
 * Unchecked exception that carries a numeric error code and a mutable message.
 */
package app.network

class ApiException(
     var code:Int,
     override var message:String,
):RuntimeException()
