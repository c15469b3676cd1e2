/*
 * Koin definition that builds a CameraViewModel around the MainRepository resolved from the
 * requesting scope; the injection parameters are never read.
 */
package app.di.modules

import app.data.repository.MainRepository
import com.cyvanex.camera.CameraViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CameraViewModelDefinition : Function2<Scope, ParametersHolder, CameraViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraViewModel {
        // Koin throws if no MainRepository definition is reachable from this scope; each call
        // builds a new view model.
        return CameraViewModel(scope.get<MainRepository>())
    }
}
