/*
 * Builds a standalone Koin application from AppModules.all(), with the Robolectric application as
 * its Android context, and resolves each screen's view model. This catches a missing definition or
 * dependency in any module. koinApplication creates no global context, and the plain Application
 * set in @Config keeps the app's own start-up, which starts Koin, from running first.
 */
package app.di.modules

import com.client.account.viewmodel.AuthViewModel
import com.cyvanex.camera.AppInstallViewModel
import com.cyvanex.camera.CameraViewModel
import com.cyvanex.camera.FeedbackViewModel
import com.cyvanex.camera.MainViewModel
import com.zj.magnifier.moremultiple.AppTestRunner
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class AppModulesTest {
    @Test
    fun everyViewModelResolves() {
        val koin = koinApplication {
            androidContext(RuntimeEnvironment.getApplication())
            modules(AppModules.all())
        }.koin
        // koin.get throws if a definition or any of its constructor dependencies is missing, so
        // resolving is the real check.
        assertNotNull(koin.get<MainViewModel>())
        assertNotNull(koin.get<AppInstallViewModel>())
        assertNotNull(koin.get<FeedbackViewModel>())
        assertNotNull(koin.get<CameraViewModel>())
        assertNotNull(koin.get<AuthViewModel>())
    }
}
