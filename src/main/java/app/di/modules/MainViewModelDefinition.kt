package app.di.modules

import app.data.repository.DataSourceProvider
import com.cyvanex.camera.MainViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Builds a MainViewModel from the DataSourceProvider held in the Koin scope.
internal object MainViewModelDefinition : Function2<Scope, ParametersHolder, MainViewModel> {
  /**
   * Null qualifier and parameters fetch the unqualified DataSourceProvider; parameters passed at
   * injection are ignored.
   */
  override operator fun invoke(_scope: Scope, it: ParametersHolder): MainViewModel =
      MainViewModel(_scope.get(DataSourceProvider::class, null, null))
}
