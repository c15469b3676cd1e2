package com.app.userprofile

/**
 * 语言条目：lable 为显示名称，content 为语言代码
 */
data class LanguageEntry(val lable: String, val content: String) {
    override fun toString(): String = lable
}
