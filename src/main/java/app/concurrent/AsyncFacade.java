package app.concurrent;

import runtime.tasks.Callback;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Stateless set of static entry points. Each call is forwarded unchanged to NodeKey or
 * FutureCanceller, so their behaviour decides null and error handling.
 */
public final class AsyncFacade {
    public static final Content createDialog(Request req) {
        return NodeKey.createDialog(req);
    }

    /**
     * This forwards to NodeKey.dismissDialog, not to a cancel method.
     */
    public static final void cancelDialog(Request req) {
        NodeKey.dismissDialog(req);
    }

    public static final void failDialog(Callback callback, CancellationException ce) {
        NodeKey.failDialog(callback, ce);
    }

    /**
     * The extra int and Object are passed through as given, and NodeKey alone interprets them.
     */
    public static void failDialogWithDefaults(Callback callback, CancellationException ce, int i, Object obj) {
        NodeKey.failDialogWithDefaults(callback, ce, i, obj);
    }

    public static final void dismissDialog(Callback callback) {
        NodeKey.dismiss(callback);
    }

    public static final void attachFuture(CancellableTask<?> cancellable, Future<?> future) {
        FutureCanceller.callAsync(cancellable, future);
    }

    public static Content showDialogWithDefaults(Request request, int i, Object obj) {
        return NodeKey.showDialogWithDefaults(request, i, obj);
    }
}
