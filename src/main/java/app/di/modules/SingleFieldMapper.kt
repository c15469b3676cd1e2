package app.di.modules

import app.identity.api.IdentityService
import app.login.data.ClickBinder
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SingleFieldMapper : Lambda<ClickBinder>(2), Function2<Scope, ParametersHolder, ClickBinder> {
    override fun invoke(scope: Scope, params: ParametersHolder): ClickBinder {
        // Null qualifier and null parameters resolve the unqualified IdentityService; Koin throws
        // if none is registered.
        return ClickBinder(scope.get(IdentityService::class, null, null))
    }
}
