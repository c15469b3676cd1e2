/*
 * Keeps the wrapped exception's message, and keeps the exception as cause, so getCause recovers
 * it.
 */
package app.core.image;

/**
 * A BoundsException passed on where no checked exception may be thrown.
 */
public class UncheckedBoundsException extends RuntimeException {
    public UncheckedBoundsException(BoundsException cause) {
        super(cause.getMessage(), cause);
    }
}
