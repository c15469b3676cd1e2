/*
 * Captures the generic List<FileItem> type so Gson can read or write it.
 */
package com.altetor.mjsnxbsd.comiccamera

import app.file.dao.FileItem
import com.google.gson.reflect.TypeToken

class PhotoListTypeToken : TypeToken<List<FileItem>>()
