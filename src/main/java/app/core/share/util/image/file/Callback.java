/*
 * Stream read from a Document, keeping the owning document and a separate length value alongside
 * its bytes and entries.
 */
package app.core.share.util.image.file;

/**
 * A stream read from a document.
 */
public class Callback extends StreamObject {
    public Document document;
    public int length;

    /** A copy of stream with the entries of newEntries in place of its own. */
    public Callback(Callback stream, Layer newEntries) {
        // When newEntries is given, the source stream's own entries are not copied at all.
        super(stream.bytes);
        this.document = stream.document;
        this.length = stream.length;
        if (newEntries != null) copyFrom(newEntries);
        else copyFrom(stream);
        // Length always reflects the byte count, overriding any Length brought in by the copied
        // entries.
        put(NodeKey.LENGTH, new Scalar(bytes.length));
    }

    public Callback(Document document, byte[] data, int length) {
        super(data);
        this.document = document;
        this.length = length;
    }

    public void addEntries(Layer entries) {
        copyFrom(entries);
        // Recomputed after the copy so that a Length carried in the added entries cannot remain.
        put(NodeKey.LENGTH, new Scalar(bytes.length));
    }
}
