/*
 * Holds a baike_url and description pair, Serializable so a CarResult can carry it whole.
 */
package app.api.model.recognition.response

import java.io.Serializable

data class BaikeInfo(var baike_url: String, var description: String) : Serializable
