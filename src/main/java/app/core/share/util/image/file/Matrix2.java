package app.core.share.util.image.file;

/**
 * A value written as it is, e.g. a matrix "[1 0 0 1 0 0]".
 */
public class Matrix2 extends Attachment {
    public final String text;

    public Matrix2(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Matrix2 && ((Matrix2) obj).text.equals(text);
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
