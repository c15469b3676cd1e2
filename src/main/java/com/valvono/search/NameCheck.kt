/*
 * Rejects names that hold any of eight reserved characters.
 */
package com.valvono.search

/**
 * Names of folders may not hold the characters a file system path reserves.
 */
object NameCheck {
    private val FILTER = charArrayOf('\\', '/', ':', '*', '?', '<', '>', '|')

    fun isFilterContain(name: String?): Boolean {
        // null gives false; "a/b" gives true.
        return name != null && name.any { it in FILTER }
    }
}
