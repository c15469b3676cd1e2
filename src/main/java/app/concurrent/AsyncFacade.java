package app.concurrent;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

/**
 * Stateless set of static entry points. Each call is forwarded unchanged to the coroutine Job
 * helpers, so their behaviour decides null and error handling.
 */
public final class AsyncFacade {
    public static final CompletableJob createDialog(Job req) {
        return JobKt.Job(req);
    }

    /**
     * This cancels the children of the job, not the job itself.
     */
    public static final void cancelDialog(Job req) {
        JobKt.cancelChildren(req, (CancellationException) null);
    }

    public static final void failDialog(CoroutineContext callback, CancellationException ce) {
        JobKt.cancel(callback, ce);
    }

    /**
     * Bit 1 of the mask drops the cause; the Object is unused.
     */
    public static void failDialogWithDefaults(CoroutineContext callback, CancellationException ce, int i, Object obj) {
        JobKt.cancel(callback, (i & 1) != 0 ? null : ce);
    }

    public static final void dismissDialog(CoroutineContext callback) {
        JobKt.cancelChildren(callback, (CancellationException) null);
    }

    public static final void attachFuture(CancellableContinuation<?> cancellable, Future<?> future) {
        JobKt.cancelFutureOnCancellation(cancellable, future);
    }

    public static CompletableJob showDialogWithDefaults(Job request, int i, Object obj) {
        return JobKt.Job((i & 1) != 0 ? null : request);
    }
}
