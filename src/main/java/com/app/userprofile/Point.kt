package com.app.userprofile

/**
 * A corner of a translated line.
 */
data class Point(val x: Int, val y: Int)
