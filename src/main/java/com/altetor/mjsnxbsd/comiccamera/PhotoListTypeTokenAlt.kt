/*
 * Second Gson type token carrying the same List<FileItem> type argument.
 */
package com.altetor.mjsnxbsd.comiccamera

import app.file.dao.FileItem
import com.google.gson.reflect.TypeToken

class PhotoListTypeTokenAlt : TypeToken<List<FileItem>>()
