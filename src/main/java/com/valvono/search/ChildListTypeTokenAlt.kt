/*
 * Gson type token for List<FileItem>, used here for level-one children.
 */
package com.valvono.search

import app.file.dao.FileItem
import com.google.gson.reflect.TypeToken

class  ChildListTypeTokenAlt: TypeToken<List<FileItem>>()
