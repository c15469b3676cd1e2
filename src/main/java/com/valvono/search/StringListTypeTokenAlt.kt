/*
 * Gson type token decoding the page path list sent to the editor screen.
 */
package com.valvono.search

import com.google.gson.reflect.TypeToken

internal class StringListTypeTokenAlt : TypeToken<MutableList<String?>?>() {
}
