/*
 * Fetches an access token with a client-credentials grant using the keys stored under "baidu_ak"
 * and "baidu_sk". If the token is non-empty, it builds the language, "v" and "paste" form fields
 * plus the image file part, and hands them to the activity's uploadTranslation. execute is a
 * suspend function, so it must run inside a coroutine, and any exception ends it silently.
 */
package com.altetor.mjsnxbsd.camera

import app.core.helper.MmkvUtils
import app.network.CloudApiService
import com.google.gson.Gson
import org.json.JSONObject
import okhttp3.RequestBody
import java.io.File
import java.util.HashMap

/**
 * 获取 Access Token 任务
 */
class AccessTokenTask(
    private val activity: PhotoTranslateActivity,
    private val file: File
) {

    suspend fun execute() {
        try {
            // 构建请求参数
            val params = HashMap<String, Any>().apply {
                put("grant_type", "client_credentials")
                // A missing key becomes an empty string, so the request is still sent.
                put("client_id", MmkvUtils.getString("baidu_ak") ?: "")
                put("client_secret", MmkvUtils.getString("baidu_sk") ?: "")
            }

            // 请求 Access Token
            val tokenService = CloudApiService(3).service
            val response = tokenService.getAccessToken(params)

            // 解析 Access Token
            val gson = Gson()
            // The response is turned into JSON text so "access_token" can be read; getString
            // throws if it is absent, which skips the upload.
            val jsonString = gson.toJson(response)
            val accessToken = JSONObject(jsonString).getString("access_token")

            // An empty token ends execute with no upload.
            if (accessToken.isNotEmpty()) {
                // 构建图片请求参数
                val imageParams = HashMap<String, RequestBody>().apply {
                    put("from", activity.createTextBody(activity.fromLanguage))
                    put("to", activity.createTextBody(activity.toLanguage))
                    put("v", activity.createTextBody("3"))
                    put("paste", activity.createTextBody("1"))
                }

                // 编码文件
                val imagePart = activity.createFilePart(file, "image")

                // 调用图片翻译 API
                activity.uploadTranslation(accessToken, imageParams, imagePart)
            }
        } catch (e: Exception) {
            // 异常时直接忽略
        }
    }
}
