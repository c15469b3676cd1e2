package app.core.helper

class VersionUtils {
    companion object VersionComparator {
        // Returns true when the second version is higher than the first one.
        fun isNewerThan(newVerName: String?, oldVerName: String?): Boolean {
            if (newVerName == null || oldVerName == null) return false
            val newVerArr = newVerName.split(Regex("\\.")).toTypedArray()
            val oldVerArr = oldVerName.split(Regex("\\.")).toTypedArray()
            // Parts compare as integers, so isNewerThan("1.2", "1.10") is true. Only the second's
            // parts are walked, so extra parts of the first are ignored.
            for (i in oldVerArr.indices) {
                // A non-numeric part throws NumberFormatException.
                val newVer = newVerArr.getOrNull(i)?.toInt() ?: 0
                val oldVer = oldVerArr[i].toInt()
                if (oldVer > newVer) {
                    return true
                } else if (oldVer < newVer) {
                    return false
                }
            }
            return false
        }
    }
}
