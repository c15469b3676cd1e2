/*
 * Koin definition that builds a FeedbackRepository around the scope's IdentityService. The Lambda
 * base is given arity 2 to match the scope and parameters that invoke receives, and Function2 lets
 * it be passed to Koin as a definition.
 */
package app.di.modules

import app.data.repository.FeedbackRepository
import app.identity.api.IdentityService
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object FeedbackRepositoryDefinition : Lambda<FeedbackRepository>(2), Function2<Scope, ParametersHolder, FeedbackRepository> {
    override fun invoke(scope: Scope, params: ParametersHolder): FeedbackRepository {
        // Parameters passed at injection are ignored; IdentityService comes unqualified from this
        // same scope.
        return FeedbackRepository(scope.get(IdentityService::class, null, null))
    }
}
