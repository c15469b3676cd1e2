/*
 * Mutable image path, name and format, plus two separate selection flags.
 */
package com.app.userprofile

/**
 * An image file in a picker or choose list.
 */
class PhotoItem {
    var path: String? = null
    var name: String? = null
    var format: String? = null
    var isChoose = false
    var isShowChoose = false
}
