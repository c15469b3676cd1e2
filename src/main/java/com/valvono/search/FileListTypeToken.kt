package com.valvono.search

import app.file.dao.FileItem
import com.google.gson.reflect.TypeToken

/**
 * A subclass keeps List<FileItem> readable at runtime so Gson can deserialize it.
 */
class FileListTypeToken  : TypeToken<List<FileItem>>()
