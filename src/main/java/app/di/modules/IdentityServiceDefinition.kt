/*
 * Koin definition that builds an IdentityService with its no-argument constructor. The Lambda base
 * takes arity 2 to match the scope and parameters that invoke receives.
 */
package app.di.modules

import app.identity.api.IdentityService
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object IdentityServiceDefinition : Lambda<IdentityService>(2), Function2<Scope, ParametersHolder, IdentityService> {
    override fun invoke(scope: Scope, params: ParametersHolder): IdentityService {
        // Needs nothing from scope or params; every invocation constructs a new instance.
        return IdentityService()
    }
}
