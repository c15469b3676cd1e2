/*
 * Builds fixed one-element iterators holding a directly constructed Android main-dispatcher
 * factory or Android exception handler, rethrowing any throwable from construction as a
 * ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ServiceProviders {
    
    public static Iterator loadMainDispatcherFactories() {
        try {
            // Each call constructs a new factory instance, and the raw Iterator yields exactly
            // that one element.
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        }catch(Throwable e) {
            // Wrapping gives callers the same error type that ServiceLoader iteration throws, with
            // the original throwable kept as the cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    
    
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        }catch(Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    
}
