package app.di.modules

import app.login.data.LoginRepository
import com.client.account.viewmodel.AuthViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Builds an AuthViewModel from the LoginRepository held in the Koin scope.
internal object AuthViewModelDefinition : Function2<Scope, ParametersHolder, AuthViewModel> {
  /**
   * With no unqualified LoginRepository registered, Koin throws here; injection parameters in it are
   * never used.
   */
  override operator fun invoke(_scope: Scope, it: ParametersHolder): AuthViewModel =
      AuthViewModel(_scope.get(LoginRepository::class, null, null))
}
