/*
 * Gson type token that supplies the generic List<String> type at runtime.
 */
package com.altetor.mjsnxbsd.comiccamera

import com.google.gson.reflect.TypeToken

class StringListTokenA: TypeToken<List<String>>()
