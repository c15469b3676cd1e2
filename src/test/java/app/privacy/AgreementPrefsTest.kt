/*
 * Runs with the real MagnifierApp, whose start-up begins Koin and stores a channel value. The test
 * checks that consent starts out unset, is stored by setAgreementStatus, and that a later start
 * with consent stored registers resumed activities with AppManager.
 */
package app.privacy

import android.app.Activity
import app.core.helper.AppManager
import app.core.helper.MmkvUtils
import com.cyvefen.zbxnfa.MagnifierApp
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class AgreementPrefsTest {

    @After
    fun tearDown() = closeApp()

    @Test
    fun consentIsStoredAndTheNextStartRunsAnalytics() {
        // The cast works because this runner starts the app's own Application class.
        val app = RuntimeEnvironment.getApplication() as MagnifierApp
        // The boot started Koin and stored the channel.
        assertNotNull(GlobalContext.getOrNull())
        assertNotNull(MmkvUtils.getString("cpt_chl"))
        // A fresh store has no consent yet.
        assertFalse(AgreementPrefs.getAgreementStatus())

        AgreementPrefs.setAgreementStatus(true)
        assertTrue(AgreementPrefs.getAgreementStatus())

        // A start with consent stored sets up Umeng and tracks resumed activities.
        stopKoin()
        app.onCreate()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activity appears in AppManager's list because the consented start registered
        // lifecycle tracking.
        assertTrue(AppManager.getInstance().activities.contains(activity))
    }
}
