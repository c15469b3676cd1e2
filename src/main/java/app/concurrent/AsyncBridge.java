package app.concurrent;

import runtime.Unit;
import runtime.functions.handlers.Listener;
import runtime.tasks.Callback;
import runtime.tasks.Result;

/**
 * Stateless static forwarders, mostly to NotebookItem.
 */
public final class AsyncBridge {
    public static final Request show(Host owner, Callback callback, StartMode start, Listener<? super Host, ? super Result<? super Unit>, ? extends Object> listener) {
        return NotebookItem.show(owner, callback, start, listener);
    }

    public static Request showWithDefaults(Host host, Callback callback, StartMode start, Listener listener, int i, Object obj) {
        return NotebookItem.showWithDefaults(host, callback, start, listener, i, obj);
    }

    /**
     * Only this method declares InterruptedException. It routes through BlockingLauncher, so the
     * caller must handle interruption.
     */
    public static final <T> T await(Callback callback, Listener<? super Host, ? super Result<? super T>, ? extends Object> completion) throws InterruptedException {
        return BlockingLauncher.await(callback, completion);
    }

    /**
     * This goes to NotebookItem.runWith, not BlockingLauncher. It returns Object rather than T, so
     * callers must cast.
     */
    public static final <T> Object awaitWithDefaults(Callback callback, Listener<? super Host, ? super Result<? super T>, ? extends Object> listener, Result<? super T> result) {
        return NotebookItem.runWith(callback, listener, result);
    }
}
