/*
 * Item holds one line's words; the list and words default to null.
 */
package com.app.userprofile

/**
 * General OCR answer: the recognized lines.
 */
data class SupScanBean(var words_result: List<Item>? = null) {
    data class Item(var words: String? = null)
}
