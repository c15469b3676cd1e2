/*
 * Supplies the WebViewClient for agreement pages, keeping every default behaviour unchanged.
 */
package com.fenritix.web.agreement

import android.webkit.WebViewClient

class AgreementWebViewClient : WebViewClient() {
}
