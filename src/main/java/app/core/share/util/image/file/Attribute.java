/*
 * Indirect reference that resolves through the object map of its Context. Two references are equal
 * only when they have the same number and the same Context instance; the hash uses the number
 * alone.
 */
package app.core.share.util.image.file;

/**
 * A reference to a numbered object of a context ("n 0 R").
 */
public class Attribute extends Attachment {
    public final int number;
    public final Context context;

    public Attribute(int number, Context context) {
        this.number = number;
        this.context = context;
    }

    /** The object stored under this number, or null. */
    public Attachment resolve() {
        // Resolves one step only; Document.lookup repeats this call to follow chains of
        // references.
        return context.getObject(number);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Attribute && ((Attribute) obj).number == number && ((Attribute) obj).context == context;
    }

    @Override
    public int hashCode() {
        return number;
    }

    @Override
    public String toString() {
        // The generation is always written as 0, e.g. number 7 prints as 7 0 R.
        return number + " 0 R";
    }
}
