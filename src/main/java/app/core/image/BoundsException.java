/*
 * Bounds.run throws it when a column that holds content has no width.
 */
package app.core.image;

/**
 * Thrown when content can't be laid out in its column.
 */
public class BoundsException extends Exception {
    public BoundsException(String message) {
        super(message);
    }
}
