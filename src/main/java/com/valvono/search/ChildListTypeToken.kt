/*
 * Gson type token that reads a JSON array as List<FileItem>.
 */
package com.valvono.search

import app.file.dao.FileItem
import com.google.gson.reflect.TypeToken

class ChildListTypeToken : TypeToken<List<FileItem>>()
