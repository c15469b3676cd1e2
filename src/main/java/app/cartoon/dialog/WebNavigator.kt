/*
 * Opens web-page screens by putting the url, title and, for one screen, a type into Intent extras
 * under fixed keys and starting the matching activity.
 */
package app.cartoon.dialog

import android.content.Context
import android.content.Intent
import com.fenritix.web.agreement.AgreementActivity
import com.fenritix.web.agreement.WebViewActivity

object WebNavigator {
    fun startWebView(context: Context, url: String?, title: String?, type: Int = 0) {
        var intent = Intent(context, AgreementActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    fun openWebView(context: Context?, url: String?, title: String?) {
        var intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // A null context throws here, before any activity is started.
        intent.setClass(context!!, WebViewActivity::class.java)
        context.startActivity(intent)
    }
}
