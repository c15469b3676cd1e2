/*
 * Sets the isViewModel flag to true in an argument holder's arguments.
 */
package app.core.viewmodel.config.ext

import app.core.base.args.ArgsHolder

fun ArgsHolder<*>.setIsViewModel() {
    arguments["isViewModel"] = true
}
