package com.appbase.network

/** The servers' answer envelope: callers test `code` (200 for the app server) and read `data`. */
class ApiResponse<T>(val code: Int, val message: String?, val data: T?)
