/*
 * Holds one schedule entry: a date string, a title, a content text and a begin time kept as six
 * separate ints. equals compares all nine fields one by one, and hashCode folds the same fields in
 * the same order. toString prints every field under a fixed label.
 */
package app.calendar.model.schedule.bean

/**
 * One schedule entry. The begin fields are separate numbers, and nothing here checks their ranges.
 */
data class DecisionRecord(
    /**日期**/
    var date: String,
    /**标题**/
    var title: String,
    /**内容简介**/
    var content: String,
    /**开始时间 - 年**/
    val beginYear: Int,
    /**开始时间 - 月**/
    val beginMonth: Int,
    /**开始时间 - 日**/
    val beginDay: Int,
    /**开始时间 - 时**/
    val beginHour: Int,
    /**开始时间 - 分**/
    val beginMinute: Int,
    /**开始时间 - 秒**/
    val beginSecond: Int
) {
    override fun toString(): String {
        return "SUZYSHBXVD(date='$date', title='$title', content='$content', beginYear=$beginYear, beginMonth=$beginMonth, beginDay=$beginDay, beginHour=$beginHour, beginMinute=$beginMinute, beginSecond=$beginSecond)"
    }

    /**
     * The same instance is equal at once; any other type, null included, is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DecisionRecord) return false

        if (date != other.date) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (beginYear != other.beginYear) return false
        if (beginMonth != other.beginMonth) return false
        if (beginDay != other.beginDay) return false
        if (beginHour != other.beginHour) return false
        if (beginMinute != other.beginMinute) return false
        if (beginSecond != other.beginSecond) return false

        return true
    }

    /**
     * Hashes the same nine fields that equals compares, so equal entries hash alike. Date, title
     * and content are var, so changing them on an entry already used as a hash key strands it.
     */
    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field, with Int overflow wrapping silently,
        // so swapping two field values such as beginMonth and beginDay usually gives a different
        // hash.
        var result = date.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + beginYear
        result = 31 * result + beginMonth
        result = 31 * result + beginDay
        result = 31 * result + beginHour
        result = 31 * result + beginMinute
        result = 31 * result + beginSecond
        return result
    }
}
