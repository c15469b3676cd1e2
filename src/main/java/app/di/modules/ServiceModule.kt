/*
 * Registers five ViewModels with Koin, each built by a separately declared definition value, so
 * screens that request one through Koin's ViewModel lookup receive an instance tied to their
 * ViewModel lifecycle.
 */
package app.di.modules

import com.client.account.viewmodel.AuthViewModel
import com.cyvanex.camera.AppInstallViewModel
import com.cyvanex.camera.CameraViewModel
import com.cyvanex.camera.FeedbackViewModel
import com.cyvanex.camera.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module that registers the app's ViewModels as factories.
 */
val ServiceModule = module {
    // Each type's construction logic lives in its definition value, so changing a ViewModel's
    // constructor means editing that definition rather than this list.
    viewModel<MainViewModel>(definition = MainViewModelDefinition)
    viewModel<AppInstallViewModel>(definition = AppInstallViewModelDefinition)
    viewModel<FeedbackViewModel>(definition = FeedbackViewModelDefinition)
    viewModel<CameraViewModel>(definition = CameraViewModelDefinition)
    viewModel<AuthViewModel>(definition = AuthViewModelDefinition)
}
