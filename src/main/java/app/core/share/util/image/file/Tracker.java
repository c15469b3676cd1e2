/*
 * Tracks one read session on a Document: check() throws IOException once close() has run, while
 * finish() only resets the reads counter and leaves the session open.
 */
package app.core.share.util.image.file;

import java.io.IOException;

/**
 * A read session on a document: open until finished or closed.
 */
public class Tracker {
    public final Document document;
    public boolean open = true;
    public int reads;

    public Tracker(Document document) {
        this.document = document;
    }

    public void check() throws IOException {
        if (!open) throw new IOException("source is closed");
    }

    /** No more reads are planned; the session stays usable until closed. */
    public void finish() {
        reads = 0;
    }

    public void close() throws IOException {
        open = false;
    }
}
