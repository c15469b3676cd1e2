package com.altetor.mjsnxbsd.notebook

/**
 * The note editor's text fields are plain EditTexts.
 */
typealias NoteEditText = android.widget.EditText
