/*
 * Fetches per-type keys from a remote account endpoint on a new background thread and hands them
 * to an AccountCallBack. getAcccount builds a JSON body holding appSource and posts it
 * synchronously with OkHttp; isTest and tenant pick the URL. It then decrypts the response's data
 * field into a JSON array. Each array entry is routed by its atype to one callback method, while a
 * non-200 status or any exception ends in error(). Callbacks run on the worker thread, not on the
 * caller's.
 */
package com.ny.key

import android.util.Log
import app.crypto.AesDecryptor
import app.network.HostSetting
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object KeyInfro {
    @JvmStatic
    fun getAcccount(appSource: String, isTest: Boolean, tenant: String = "sampletenant", callback: AccountCallBack? = null) {
        // Runs the blocking request off the caller's thread, so getAcccount returns at once and
        // results arrive only through callback.
        Thread {
            try {
                val url = if (isTest) {
                    "https://t-api.$tenant.example/account/acc/as"
                } else {
                    "https://api.$tenant.example/account/acc/as"
                }
                val paramObject = JSONObject()
                paramObject.put("appSource", appSource)
                val client = OkHttpClient()
                val JSON: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
                val body: RequestBody = paramObject.toString().toRequestBody(JSON)
                val request = Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .url(HostSetting.url(url))
                    .post(body)
                    .build()
                val response = client.newCall(request).execute()

                // Status 200 reaches the key callbacks; any other status ends in error().
                when (response.code) {
                    200 -> {
                        val s = response.body!!.string()
                        val s1 = JSONObject(s)
                        val s2 = s1.getString("data")

                        // Any exception from decrypting or parsing here lands in the catch below
                        // and becomes error().
                        val s3 = AesDecryptor.decrypt(s2)
                        val jsonArray = JSONArray(s3)

                        // An empty array fires neither a key callback nor error(), and entries
                        // with an unrecognised atype are skipped.
                        for (index in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(index)
                            when (jsonObject.getString("atype")) {
                                "1" -> {
                                    callback?.zijieInfro(
                                        jsonObject.getString("ak"),
                                        jsonObject.getString("sk")
                                    )
                                }
                                "2" -> {
                                    callback?.baiduInfro(jsonObject.getString("ak"), jsonObject.getString("sk"))
                                }
                                "3" -> callback?.callshowInfro(
                                    jsonObject.getString("appKey")
                                )
                                "4" -> {
                                    callback?.jishuInfro(jsonObject.getString("appKey"))
                                }
                            }

                        }
                    }
                    else -> callback?.error()
                }
            } catch (t: Exception) {
                // If a later entry throws, callbacks for earlier entries have already fired, so a
                // callback can see key calls followed by error().
                Log.e("dst:", "request error ${t.message}")
                callback?.error()

            }

        }.start()
    }
}
