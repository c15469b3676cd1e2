/*
 * Value written verbatim from its text. Equality and hashing both go by the text, so two Literals
 * with the same text are interchangeable as map keys.
 */
package app.core.share.util.image.file;

/**
 * A value written as it is, e.g. a matrix "[1 0 0 1 0 0]".
 */
public class Literal extends Attachment {
    public final String text;

    public Literal(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Literal && ((Literal) obj).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
