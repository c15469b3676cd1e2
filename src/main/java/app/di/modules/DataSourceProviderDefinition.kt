/*
 * Koin definition that wraps the IdentityService resolved from the requesting scope in a
 * DataSourceProvider; the injection parameters are left unread.
 */
package app.di.modules

import app.data.repository.DataSourceProvider
import app.identity.api.IdentityService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DataSourceProviderDefinition : (Scope, ParametersHolder) -> DataSourceProvider {
    /**
     * Builds a new DataSourceProvider on every call; get throws if IdentityService is undeclared.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): DataSourceProvider = DataSourceProvider(
        scope.get<IdentityService>()
    )
}
