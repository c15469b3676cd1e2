package app.concurrent.future;

/**
 * Stateless wrapper whose only call forwards to ImageStream unchanged.
 */
public final class CompletionBridge {
    public static final void completeExceptionally(CompletableTask<?> completableFuture, Throwable ex) {
        ImageStream.completeExceptionally(completableFuture, ex);
    }
}
