package app.functional;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} whose {@code call} declares no checked exception.
 */
public interface CallableSupplier<R> extends Callable<R> {
    
    /**
     * Overriding with no throws clause lets callers invoke call() without catching Exception.
     */
    @Override
    R call();
    
}
