package com.app.userprofile

/**
 * A row of the "Mine" menu.
 */
data class MenuItem(val name: String, val img: Int)
