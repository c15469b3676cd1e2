/*
 * Koin definition that builds a LoginRepository around the IdentityService found in the requesting
 * scope. The Lambda arity of 2 matches the two arguments of invoke, and Function2 lets Koin take
 * it as a definition.
 */
package app.di.modules

import app.identity.api.IdentityService
import app.login.data.LoginRepository
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LoginRepositoryDefinition : Lambda<LoginRepository>(2), Function2<Scope, ParametersHolder, LoginRepository> {
    override fun invoke(scope: Scope, params: ParametersHolder): LoginRepository {
        // Null qualifier and null parameters resolve the unqualified IdentityService; Koin throws
        // if none is registered.
        return LoginRepository(scope.get(IdentityService::class, null, null))
    }
}
