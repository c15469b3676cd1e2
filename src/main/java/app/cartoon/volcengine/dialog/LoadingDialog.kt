/*
 * Shows a centered loading dialog sized to its content, with a fixed theme and layout. The
 * constructor requires a non-null context, and onCreate sets the window attributes before it calls
 * afterWindowSetup, which does nothing here.
 */
package app.cartoon.volcengine.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

class LoadingDialog(context: Context?) : Dialog(context!!, 2131755529) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427546)
        // Together these block closing by outside touch and by the back key, so only code can
        // dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window!!.attributes.apply {
            gravity = Gravity.CENTER
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        afterWindowSetup()
    }

    /**
     * Not open, so subclasses cannot override this hook as it stands.
     */
    fun afterWindowSetup(){}
}
