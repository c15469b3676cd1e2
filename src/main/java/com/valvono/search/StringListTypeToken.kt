/*
 * Gson type token decoding the page path list sent to the preview screen.
 */
package com.valvono.search

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<MutableList<String?>?>() {
}
