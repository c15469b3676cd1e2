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
    public static final CompletableJob job(Job parent) {
        return JobKt.Job(parent);
    }

    /**
     * This cancels the children of the job, not the job itself.
     */
    public static final void cancelChildren(Job job) {
        JobKt.cancelChildren(job, (CancellationException) null);
    }

    public static final void cancel(CoroutineContext context, CancellationException ce) {
        JobKt.cancel(context, ce);
    }

    /**
     * Bit 1 of the mask drops the cause; the Object is unused.
     */
    public static void cancelWithDefaults(CoroutineContext context, CancellationException ce, int mask, Object unused) {
        JobKt.cancel(context, (mask & 1) != 0 ? null : ce);
    }

    public static final void cancelContextChildren(CoroutineContext context) {
        JobKt.cancelChildren(context, (CancellationException) null);
    }

    public static final void attachFuture(CancellableContinuation<?> cancellable, Future<?> future) {
        JobKt.cancelFutureOnCancellation(cancellable, future);
    }

    public static CompletableJob jobWithDefaults(Job parent, int mask, Object unused) {
        return JobKt.Job((mask & 1) != 0 ? null : parent);
    }
}
