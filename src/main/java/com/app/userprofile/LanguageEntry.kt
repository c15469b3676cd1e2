package com.app.userprofile

/**
 * A language in the translation picker: its label and its code.
 */
data class LanguageEntry(var lable: String, var content: String)
