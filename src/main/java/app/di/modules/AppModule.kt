package app.di.modules

import app.data.repository.DataSourceProvider
import app.data.repository.FeedbackRepository
import app.identity.api.IdentityService
import app.data.repository.MainRepository
import app.data.repository.RemoteRepository
import app.ui.settings.preference.AddAccountPreference
import org.koin.dsl.module

// Singletons shared across the whole app
val appModule = module {
    // Each is built on first request, then reused; none takes injected arguments, so definition
    // order doesn't matter.
    single { RemoteRepository() }
    single { FeedbackRepository() }
    single { MainRepository() }
    single { IdentityService() }
    single { DataSourceProvider() }
    single { AddAccountPreference() }
}
