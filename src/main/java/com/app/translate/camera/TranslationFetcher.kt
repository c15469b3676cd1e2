/*
 * Sends the captured image, its form fields and the access token to the cloud translate call, then
 * applies the reply to the activity. Only a reply with code 0, data and a non-empty pasteImg
 * reaches ShowTranslationAction through BannerHelper; any other reply or any thrown exception ends
 * in resetTranslation.
 */
package com.app.translate.camera

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.network.CloudApiService
import app.permission.util.BannerHelper
import com.app.userprofile.TranslationResponse
import com.appbase.network.ApiResponse
import com.altetor.mjsnxbsd.camera.PhotoTranslateActivity
import com.zj.magnifier.moremultiple.R
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class TranslationFetcher(
    private val activity: PhotoTranslateActivity,
    private val accessToken: String,
    private val params: HashMap<String, RequestBody>,
    private val imagePart: MultipartBody.Part
) {
    suspend fun fetch() {
        try {
            val apiService = CloudApiService(3)
                .service
            val response: ApiResponse<*> = apiService.translateImage(accessToken, params, imagePart)
            if (response.code == 0 && response.data != null) {
                // If the data is of another type, this cast throws, and the catch below sends that
                // case to the reset as well.
                val data = response.data as TranslationResponse
                activity.translatedImageBase64 = data.pasteImg
                if (!activity.translatedImageBase64.isNullOrEmpty()) {
                    BannerHelper.runWithBanner(activity, ShowTranslationAction(activity))
                    // Returning here skips the reset that every other path reaches.
                    return
                }
            }
        } catch (e: Exception) {
        }
        resetTranslation()
    }

    /**
     * Clears both image fields so that CheckPasteAction will not save, then hides the retake and
     * save buttons.
     */
    private fun resetTranslation() {
        activity.translatedBitmap = null
        activity.translatedImageBase64 = ""
        activity.findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_save).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        activity.showNoTextDialog()
    }
}
