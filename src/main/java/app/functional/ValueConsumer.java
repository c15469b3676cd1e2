/*
 * Declares a single-method callback that receives one value and returns nothing.
 */
package app.functional;

public interface ValueConsumer<T> {
    
    void call(final T value);
    
}
