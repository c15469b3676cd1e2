package app.permissions.request

/** The answer for one runtime permission. */
data class Permission(val name: String, val granted: Boolean)
