package app.di.modules

import app.data.repository.DataSourceProvider
import app.data.repository.FeedbackRepository
import app.identity.api.IdentityService
import app.data.repository.MainRepository
import app.data.repository.RemoteRepository
import app.login.data.LoginRepository
import org.koin.dsl.module

// Singletons shared across the whole app
val appModule = module {
    // Each is built on first request, then reused; Koin resolves the injected arguments on first
    // use, so definition order doesn't matter.
    single<RemoteRepository>(definition = RemoteRepositoryDefinition)
    single<FeedbackRepository>(definition = FeedbackRepositoryDefinition)
    single<MainRepository>(definition = MainRepositoryDefinition)
    single<IdentityService>(definition = IdentityServiceDefinition)
    single<DataSourceProvider>(definition = DataSourceProviderDefinition)
    single<LoginRepository>(definition = LoginRepositoryDefinition)
}
