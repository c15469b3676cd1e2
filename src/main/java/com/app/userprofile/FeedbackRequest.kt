package com.app.userprofile

/**
 * Body of the feedback request; feedbackType: 1 suggestion, 2 complaint, 3 fault, 99 other.
 */
data class FeedbackRequest(
    var appSource: String? = null,
    var appVersion: String? = null,
    var deviceId: String? = null,
    var content: String? = null,
    var contactInformation: String? = null,
    var feedbackType: Int = 1,
)
