/*
 * Koin definition that builds a RemoteRepository around the IdentityService resolved from the
 * requesting scope; the injection parameters are ignored.
 */
package app.di.modules

import app.data.repository.RemoteRepository
import app.identity.api.IdentityService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RemoteRepositoryDefinition : (Scope, ParametersHolder) -> RemoteRepository {
    /**
     * Builds a new RemoteRepository on every call; get throws if IdentityService is undeclared.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): RemoteRepository = RemoteRepository(
        scope.get<IdentityService>()
    )
}
