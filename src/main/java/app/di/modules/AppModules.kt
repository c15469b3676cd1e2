/*
 * Lists the Koin modules used at startup; all() builds a new list on each call.
 */
package app.di.modules

import org.koin.core.module.Module

/**
 * The modules the app starts Koin with: the shared singletons and the view models built from them.
 */
object AppModules {
    fun all(): List<Module> = listOf(appModule, ServiceModule)
}
