/*
 * Compares, hashes and prints by its value string, so two attachments with equal text are
 * interchangeable; value must be non-null for equals and hashCode.
 */
package app.core.image.file;

/**
 * A value attached to a node under a key (e.g. its alternate text).
 */
public final class Attachment {
    public final String value;

    public Attachment(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Attachment && ((Attachment) obj).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
