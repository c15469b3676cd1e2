/*
 * Immutable holder of src, dst, pasteImg and rect strings, a line count and a list of points.
 */
package com.app.userprofile

data class Content(
    val dst: String,
    val lineCount: Int,
    val pasteImg: String,
    val points: List<Point>,
    val rect: String,
    val src: String
)
