package app.core.helper

class VersionUtils {
    companion object VersionComparator {
        // Returns true when the second version is higher than the first one.
        fun needUpdate(currentVersion: String?, latestVersion: String?): Boolean {
            if (currentVersion == null || latestVersion == null) return false
            val currentParts = currentVersion.split(Regex("\\.")).toTypedArray()
            val latestParts = latestVersion.split(Regex("\\.")).toTypedArray()
            // Parts compare as integers, so needUpdate("1.2", "1.10") is true. Only the second's
            // parts are walked, so extra parts of the first are ignored.
            for (i in latestParts.indices) {
                // A non-numeric part throws NumberFormatException.
                val current = currentParts.getOrNull(i)?.toInt() ?: 0
                val latest = latestParts[i].toInt()
                if (latest > current) {
                    return true
                } else if (latest < current) {
                    return false
                }
            }
            return false
        }
    }
}
