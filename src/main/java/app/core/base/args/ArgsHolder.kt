package app.core.base.args

/**
 * A definition that carries named arguments (flags such as "isViewModel") beside its value type.
 */
open class ArgsHolder<T>(val arguments: MutableMap<String, Any> = HashMap())
