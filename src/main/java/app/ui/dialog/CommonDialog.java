package app.ui.dialog;

import android.content.Context;

public abstract class CommonDialog extends BaseDialog {

    /**
     * All layout and behaviour come from BaseDialog.
     */
    public CommonDialog(Context context) {
        super(context);

    }
}
