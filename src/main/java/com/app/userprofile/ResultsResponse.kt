/*
 * Every field defaults to null, so a field missing from the reply stays null, and the class, like
 * Item, is Serializable.
 */
package com.app.userprofile

import java.io.Serializable

/**
 * The fields of a business-licence recognition, each with its recognized words.
 */
data class ResultsResponse(
    var 社会信用代码: Item? = null,
    var 组成形式: Item? = null,
    var 经营范围: Item? = null,
    var 成立日期: Item? = null,
    var 法人: Item? = null,
    var 注册资本: Item? = null,
    var 证件编号: Item? = null,
    var 地址: Item? = null,
    var 单位名称: Item? = null,
    var 有效期: Item? = null,
    var 核准日期: Item? = null,
    var 类型: Item? = null
) : Serializable {
    /**
     * Holds the recognized text of one field; words stays null when no text was given.
     */
    data class Item(var words: String? = null) : Serializable
}
