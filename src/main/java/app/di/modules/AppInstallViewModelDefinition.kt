package app.di.modules

import app.data.repository.RemoteRepository
import com.cyvanex.camera.AppInstallViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Builds an AppInstallViewModel from the RemoteRepository held in the Koin scope.
internal object AppInstallViewModelDefinition : Function2<Scope, ParametersHolder, AppInstallViewModel> {
  /**
   * Runs when the view model is created, not at module load; a missing RemoteRepository throws
   * then.
   */
  override operator fun invoke(_scope: Scope, it: ParametersHolder): AppInstallViewModel =
      AppInstallViewModel(_scope.get(RemoteRepository::class, null, null))
}
