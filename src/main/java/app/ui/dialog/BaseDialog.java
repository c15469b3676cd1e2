/*
 * Turns a subclass's layout, plus an optional header and footer, into the dialog content and sizes
 * the window. It then calls the setup hooks in the order initView, initViews, setupViews, all
 * after setContentView so they can find views. For the enter and for the exit animation, the first
 * non-null of its three getters wins. Closing waits for the exit animator to end before the real
 * Dialog dismissal runs.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Base of the app's dialogs: the content is the layout of {@link #getLayoutId()}, the window is
 * {@link #getWidthRatio()} of the screen wide, then the view-setup hook runs (subclasses name it
 * initView, initViews or setupViews). The enter animator runs on show, the exit animator before
 * the dialog closes (subclasses name them getEnterAnimator/getInAnim/getShowAnim and
 * getExitAnimator/getOutAnim/getDismissAnim).
 */
public abstract class BaseDialog extends Dialog {

    /**
     * The constructor's context, returned unchanged by both getDialogContext and getHostContext.
     */
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public abstract int getLayoutId();

    /**
     * Fraction of the display width: 0.8 on a 1080-pixel display gives 864 pixels in onCreate.
     */
    public float getWidthRatio() {
        return 0.8f;
    }

    public float getDimAmount() {
        return 0.5f;
    }

    /**
     * Null keeps the window's own animations; a style resource replaces them.
     */
    public Integer getWindowStyle() {
        return null;
    }

    public Drawable getTitleIcon() {
        return null;
    }

    /**
     * Any object is accepted and shown through String.valueOf.
     */
    public Object getTitle() {
        return null;
    }

    public Object getSubtitle() {
        return null;
    }

    public View getHeaderView() {
        return null;
    }

    public View getFooterView() {
        return null;
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void setupViews() {
    }

    public AnimatorSet getEnterAnimator() {
        return null;
    }

    public AnimatorSet getExitAnimator() {
        return null;
    }

    public AnimatorSet getInAnim() {
        return null;
    }

    public AnimatorSet getOutAnim() {
        return null;
    }

    public AnimatorSet getShowAnim() {
        return null;
    }

    public AnimatorSet getDismissAnim() {
        return null;
    }

    public Context getDialogContext() {
        return mContext;
    }

    public Context getHostContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the layout_ attributes of the layout root are not applied.
        View content = getLayoutInflater().inflate(getLayoutId(), null);
        View header = getHeaderView();
        View footer = getFooterView();
        // The wrapping column is built only when a header or footer exists; otherwise the inflated
        // layout is the content as it is.
        if (header != null || footer != null) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            if (header != null) column.addView(header);
            column.addView(content);
            if (footer != null) column.addView(footer);
            content = column;
        }
        setContentView(content);
        Object title = getTitle();
        if (title != null) setTitle(String.valueOf(title));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            // The cast truncates: 1081 × 0.8 = 864.8 becomes 864.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * getWidthRatio());
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.dimAmount = getDimAmount();
            Integer style = getWindowStyle();
            if (style != null) params.windowAnimations = style;
            window.setAttributes(params);
        }
        initView();
        initViews();
        setupViews();
    }

    @Override
    public void show() {
        // super.show runs first, and on the first show it also runs onCreate, so the views an
        // enter animator targets exist.
        super.show();
        AnimatorSet enter = first(getEnterAnimator(), getInAnim(), getShowAnim());
        if (enter != null) enter.start();
    }

    @Override
    public void dismiss() {
        AnimatorSet exit = first(getExitAnimator(), getOutAnim(), getDismissAnim());
        if (exit == null) {
            super.dismiss();
            return;
        }
        // The real dismissal is deferred to the animator's end; an Animator also calls
        // onAnimationEnd when it is cancelled.
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls Dialog.dismiss directly, skipping this override so the exit animator is
                // not started again.
                BaseDialog.super.dismiss();
            }
        });
        exit.start();
    }

    /**
     * Returns a, else b, else c, which is null when all three are null.
     */
    private static AnimatorSet first(AnimatorSet a, AnimatorSet b, AnimatorSet c) {
        return a != null ? a : b != null ? b : c;
    }
}
