/*
 * Stores read objects in a list where the index is the object number, with a null at index 0 so
 * numbering starts at 1. readObject bounds-checks the number, getObject narrows the result to
 * layers, and readStreamData copies stream bytes through a Tracker. The static lookup follows
 * reference chains and is used by Layer and ElementList.
 */
package app.core.share.util.image.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A document read into numbered objects (number = index; 0 stays empty).
 */
public class Document {
    public final List<Attachment> objects = new ArrayList<>();

    public Document() {
        objects.add(null);
    }

    /** Adds an object and returns its number. */
    public int addObject(Attachment object) {
        objects.add(object);
        // New objects get the next index, e.g. the first object added gets 1.
        return objects.size() - 1;
    }

    public int getObjectCount() {
        // Includes the empty slot 0, so the count is one more than the number of stored objects.
        return objects.size();
    }

    /** The object as a layer, or null. */
    public Layer getObject(int number) {
        Attachment object = readObject(number);
        return object instanceof Layer ? (Layer) object : null;
    }

    public Attachment readObject(int number) {
        // A number that is 0, negative or past the end gives null instead of throwing.
        return number > 0 && number < objects.size() ? objects.get(number) : null;
    }

    public Tracker openSource() {
        return new Tracker(this);
    }

    /** The data of the stream object, read through an open source. */
    public byte[] readStreamData(int number, Tracker source) throws IOException {
        source.check();
        source.reads++;
        Attachment object = readObject(number);
        if (!(object instanceof StreamObject)) throw new IOException("object " + number + " is not a stream");
        // Returns a copy, so changes made by the caller don't reach the stored stream.
        return ((StreamObject) object).getBytes().clone();
    }

    /** Follows a reference to its object; other values come back as they are. */
    public static Attachment lookup(Attachment value, Layer parent) {
        int guard = 0;
        // Follows at most 32 hops. A longer or circular chain returns the Attribute it reached,
        // and a dangling reference returns null.
        while (value instanceof Attribute && guard++ < 32) {
            value = ((Attribute) value).resolve();
        }
        return value;
    }

    public static DirectObject resolve(Attachment value) {
        return lookup(value, null);
    }
}
