/*
 * Sends a feedback request through the repository on the IO dispatcher, then posts the returned
 * text to observers.
 */
package com.cyvanex.camera

import androidx.lifecycle.MutableLiveData
import app.data.repository.FeedbackRepository
import com.app.userprofile.FeedbackRequest
import com.app.userprofile.result.Result2
import com.cyvanex.camera.aaowisk.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : LaunchViewModel() {
    val feedbackResult = MutableLiveData<String>()

    fun submitFeedback(request: FeedbackRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(request)
        }
        // Any result other than Result2.Success is dropped, so feedbackResult keeps its previous
        // value on failure.
        if (result is Result2.Success) {
            feedbackResult.value = result.data
        }
    }
}
