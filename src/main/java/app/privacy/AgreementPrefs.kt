/*
 * Stores the agreement choice as a boolean under agreement_status in the app_config preferences,
 * reading false when nothing is stored.
 */
package app.privacy

import app.core.helper.SharedPrefs

object AgreementPrefs {
    fun getAgreementStatus(): Boolean {
        return SharedPrefs.getInstance("app_config").getBoolean("agreement_status", false)
    }

    fun setAgreementStatus(agreed: Boolean) {
        SharedPrefs.getInstance("app_config").putBoolean("agreement_status", agreed)
    }

    // No-op
    fun onAgreementUpdated(agreed: Boolean) {
    }
}
