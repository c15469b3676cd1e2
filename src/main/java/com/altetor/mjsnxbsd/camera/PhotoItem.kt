/*
 * Mutable model for PhotoAdapter: path goes to Glide, and isSelected picks the check icon.
 */
package com.altetor.mjsnxbsd.camera

/**
 * 相册中的一张图片及其选中状态
 */
class PhotoItem {
    var path: String? = null
    var isSelected: Boolean = false
}
