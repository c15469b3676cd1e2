package com.app.userprofile

/**
 * EventBus event posted after a login.
 */
data class LoginEvent(val msg: String)
