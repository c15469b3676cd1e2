/*
 * Formats epoch milliseconds as fourteen digits of local date and time in the default time zone.
 * Every call creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package app.core.helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /** Milliseconds to "yyyyMMddHHmmss", the suffix of a record title. */
    @JvmStatic
    fun formatTimestamp(time: Long): String =
        SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(time))

    @JvmStatic
    fun formatTime(time: Long): String = formatTimestamp(time)
}
