/*
 * Gson type token for decoding JSON into a mutable list of FileItem.
 */
package com.valvono.search

import com.google.gson.reflect.TypeToken
import app.file.dao.FileItem

internal class FileItemListTypeToken : TypeToken<MutableList<FileItem?>?>() {
}
