package com.valvono.search

import com.google.gson.reflect.TypeToken
import app.file.dao.FileItem

/**
 * The TypeToken keeps the element type, so Gson builds FileItem objects instead of maps.
 */
internal class FileListTypeToken : TypeToken<MutableList<FileItem?>?>() {
}
