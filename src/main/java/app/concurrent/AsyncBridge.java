package app.concurrent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Stateless static forwarders to the coroutine builders (launch, runBlocking, withContext).
 */
public final class AsyncBridge {
    public static final Job show(CoroutineScope owner, CoroutineContext callback, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> listener) {
        return BuildersKt.launch(owner, callback, start, listener);
    }

    /** Bit 1 of the mask takes the empty context, bit 2 the default start. */
    public static Job showWithDefaults(CoroutineScope host, CoroutineContext callback, CoroutineStart start, Function2 listener, int i, Object obj) {
        if ((i & 1) != 0) callback = EmptyCoroutineContext.INSTANCE;
        if ((i & 2) != 0) start = CoroutineStart.DEFAULT;
        return BuildersKt.launch(host, callback, start, listener);
    }

    /**
     * Only this method declares InterruptedException. It blocks the calling thread (runBlocking), so
     * the caller must handle interruption.
     */
    public static final <T> T await(CoroutineContext callback, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> completion) throws InterruptedException {
        return BuildersKt.runBlocking(callback, completion);
    }

    /**
     * This goes to withContext, not runBlocking. It returns Object rather than T, so callers must
     * cast.
     */
    public static final <T> Object awaitWithDefaults(CoroutineContext callback, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> listener, Continuation<? super T> result) {
        return BuildersKt.withContext(callback, listener, result);
    }
}
