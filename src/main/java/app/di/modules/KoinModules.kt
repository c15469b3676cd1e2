/*
 * Declares two Koin modules of view-model definitions and a list holding both. Each viewModel
 * entry hands Koin a definition object whose invoke runs when that view model is requested.
 */
package app.di.modules

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val serviceModule = module {
  viewModel(definition = MainViewModelDefinition)
}

val viewModelModule = module {
  viewModel(definition = AuthViewModelDefinition)
  viewModel(definition = FeedbackViewModelDefinition)
  viewModel(definition = AppInstallViewModelDefinition)
}

/**
 * Dependencies these definitions fetch must be registered in modules started alongside this list.
 */
val modules: List<Module> = listOf(serviceModule, viewModelModule)
