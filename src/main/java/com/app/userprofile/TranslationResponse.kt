package com.app.userprofile

/**
 * Picture translation result: the translated picture and its lines.
 */
data class TranslationResponse(
    var pasteImg: String? = null,
    var content: List<Content>? = null,
    var sumSrc: String? = null,
    var sumDst: String? = null
)
