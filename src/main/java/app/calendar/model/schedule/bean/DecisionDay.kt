/*
 * Groups a day's schedule entries under one date string. equals and hashCode both use the date and
 * the whole entry list, and toString prints a fixed label before the two fields.
 */
package app.calendar.model.schedule.bean

data class DecisionDay(
    val date: String,
    val tempScheduleBeanList: MutableList<DecisionRecord>
) {
    override fun toString(): String {
        return "SUZYSHBXVC(date='$date', tempScheduleBeanList=$tempScheduleBeanList)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DecisionDay) return false

        if (date != other.date) return false
        // The lists are compared entry by entry, in order, using DecisionRecord.equals. The
        // same entries in a different order do not match.
        if (tempScheduleBeanList != other.tempScheduleBeanList) return false

        return true
    }

    /**
     * The hash includes the mutable list, so adding or removing entries after the day is used as a
     * hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + tempScheduleBeanList.hashCode()
        return result
    }
}
