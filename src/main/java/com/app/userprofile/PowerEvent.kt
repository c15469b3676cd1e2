package com.app.userprofile

/**
 * EventBus event posted after an optimisation changed the stored state.
 */
data class PowerEvent(val type: Int, val status: Int, val data: Any?)
