/*
 * Turns a stored FileItem into a Photo, starts the screen that matches its type, then calls back
 * so the caller can react.
 */
package com.valvono.search

import android.content.Intent
import app.file.dao.FileItem
import com.altetor.mjsnxbsd.comiccamera.PhotoEditActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantetor.nausjiz.Photo

/**
 * Opens a saved record: preview types (3, 4, 6) go to PhotoPreviewActivity, every other type to
 * the editor with the record id, as the search screen routes them.
 */
object FileRouter {

    fun openFile(fragment: FileListFragment, file: FileItem, onOpened: () -> Unit) {
        // When the record has no paths, nothing opens and onOpened is not called.
        if (file.pathsJson.isNullOrEmpty()) return
        // pathsJson holds a JSON array of path strings.
        val photos = Gson().fromJson<MutableList<String>>(file.pathsJson, object : TypeToken<MutableList<String>>() {}.type)
        // type and createTime must be present; a missing description becomes an empty string.
        val photo = Photo(photos, fragment.getType(file.type!!), file.name, file.description ?: "", file.level, file.createTime!!)
        val activity = fragment.requireActivity()
        if (file.type == 3 || file.type == 4 || file.type == 6) {
            fragment.startActivity(Intent(activity, PhotoPreviewActivity::class.java).putExtra("photos", photo))
        } else {
            fragment.startActivity(Intent(activity, PhotoEditActivity::class.java).putExtra("id", file.id).putExtra("photos", photo))
        }
        // Called only after the activity has been started.
        onOpened()
    }
}
