package com.valvono.search

import app.file.dao.FileItem
import com.google.gson.reflect.TypeToken

/**
 * Same captured List<FileItem> type for Gson as FileListTypeToken.
 */
class FileListTypeTokenAlt : TypeToken<List<FileItem>>()
