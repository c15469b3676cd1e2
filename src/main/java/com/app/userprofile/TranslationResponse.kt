package com.app.userprofile

/** Baidu picture translation's data: the lines found and the whole image with the translation pasted on (Base64). */
data class TranslationResponse(
    var from: String? = null,
    var to: String? = null,
    var content: List<Content>? = null,
    var sumSrc: String? = null,
    var sumDst: String? = null,
    var pasteImg: String? = null
)
