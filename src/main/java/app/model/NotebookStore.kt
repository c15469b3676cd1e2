/*
 * Keeps the notebook list in MmkvUtils as one JSON string. Every change loads the whole list,
 * edits it in memory and writes it all back, and items are matched by id. currentTime gives the
 * parts of the current local date and time.
 */
package app.model

import android.text.TextUtils
import app.core.helper.MmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

object NotebookStore {
    // year, month (1-based), day, hour of day, 12-hour hour, minute, second
    fun currentTime(): IntArray {
        // Calendar.getInstance uses the default time zone, so the values are local time. MONTH is
        // zero-based, which is why 1 is added, so March gives 3.
        val now = Calendar.getInstance()
        // Calendar.HOUR runs 0 to 11, so 12:05 PM gives hour of day 12 but 12-hour hour 0.
        return intArrayOf(
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH) + 1,
            now.get(Calendar.DATE),
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.HOUR),
            now.get(Calendar.MINUTE),
            now.get(Calendar.SECOND)
        )
    }

    // The notebook list is stored as JSON under the "photo_studio" key
    @JvmStatic
    fun loadNotebooks(): ArrayList<NotebookItem> {
        val raw = MmkvUtils.getString("photo_studio")
        // An empty string stands for an empty list, matching what saveNotebooks writes.
        if (TextUtils.isEmpty(raw)) {
            return ArrayList()
        }
        val type = object : TypeToken<List<NotebookItem>>() {}.type
        // Malformed JSON makes Gson throw here, and this method does not catch it.
        return Gson().fromJson(raw, type)
    }

    fun saveNotebooks(list: List<NotebookItem>) {
        if (list.isEmpty()) {
            MmkvUtils.putString("photo_studio", "")
        } else {
            MmkvUtils.putString("photo_studio", Gson().toJson(list))
        }
    }

    fun addOrReplaceNotebook(item: NotebookItem) {
        val list = loadNotebooks()
        // Drops every entry with this id, so duplicates collapse to one and the item moves to the
        // end.
        list.removeAll { it.id == item.id }
        list.add(item)
        saveNotebooks(list)
    }

    fun removeNotebook(item: NotebookItem) {
        val list = loadNotebooks()
        // If no entry has this id, the list is still saved back unchanged.
        list.removeAll { it.id == item.id }
        saveNotebooks(list)
    }
}
