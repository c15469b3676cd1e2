package app.concurrent.future;

import java.util.concurrent.CompletableFuture;

/**
 * Stateless wrapper whose only call completes the future with the exception.
 */
public final class CompletionBridge {
    public static final void completeExceptionally(CompletableFuture<?> completableFuture, Throwable ex) {
        completableFuture.completeExceptionally(ex);
    }
}
