package app.di.modules

import app.data.repository.FeedbackRepository
import com.cyvanex.camera.FeedbackViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Builds a FeedbackViewModel from the FeedbackRepository held in the Koin scope.
internal object FeedbackViewModelDefinition : Function2<Scope, ParametersHolder, FeedbackViewModel> {
  /**
   * Looks up FeedbackRepository by type only; the ParametersHolder is unused, so injection-time
   * arguments change nothing.
   */
  override operator fun invoke(_scope: Scope, it: ParametersHolder): FeedbackViewModel =
      FeedbackViewModel(_scope.get(FeedbackRepository::class, null, null))
}
