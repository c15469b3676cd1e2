/*
 * Koin definition that builds a MainRepository around the requesting scope's IdentityService. As a
 * Function2 with Lambda arity 2, it can be handed to Koin as a definition.
 */
package app.di.modules

import app.data.repository.MainRepository
import app.identity.api.IdentityService
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MainRepositoryDefinition : Lambda<MainRepository>(2), Function2<Scope, ParametersHolder, MainRepository> {
    override fun invoke(scope: Scope, params: ParametersHolder): MainRepository {
        // The only dependency is the unqualified IdentityService from this scope; injection-time
        // params are never read.
        return MainRepository(scope.get(IdentityService::class, null, null))
    }
}
