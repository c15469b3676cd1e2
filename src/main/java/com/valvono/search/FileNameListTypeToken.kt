/*
 * Gson type token that decodes a JSON array into a list of strings.
 */
package com.valvono.search

import com.google.gson.reflect.TypeToken

internal class FileNameListTypeToken : TypeToken<List<String>>() {
}
