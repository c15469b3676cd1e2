/*
 * Wraps one double as an Attachment; the int constructor widens to double, so Scalar(3) equals
 * Scalar(3.0).
 */
package app.core.share.util.image.file;

/**
 * A number.
 */
public class Scalar extends Attachment {
    public final double value;

    public Scalar(double value) {
        this.value = value;
    }

    public Scalar(int value) {
        this((double) value);
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Scalar && ((Scalar) obj).value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        // Whole values print without a fraction and others print as float text: 3.0 gives "3" and
        // 2.5 gives "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf((float) value);
    }
}
