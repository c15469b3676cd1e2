/*
 * Sends a feedback request through the IdentityService and hands back its Result2<String> to the
 * caller.
 */
package app.data.repository

import com.app.userprofile.FeedbackRequest
import com.app.userprofile.result.Result2
import app.identity.api.IdentityService

class FeedbackRepository(private val feedbackRemoteDataSource: IdentityService) {

    suspend fun feedback(feedbackRequest: FeedbackRequest): Result2<String> {
        val result = feedbackRemoteDataSource.feedback(feedbackRequest)
        if (result is Result2.Success) {
        }
        // Success and failure alike reach the caller unaltered.
        return result
    }
}
