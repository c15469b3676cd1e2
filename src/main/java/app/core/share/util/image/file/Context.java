/*
 * Numbers objects for writing. nextNumber increments lastNumber, and putObject raises lastNumber
 * to any larger explicit number, so later numbers never collide with one that is already stored.
 */
package app.core.share.util.image.file;

import java.util.Map;
import java.util.TreeMap;

/**
 * The numbered objects of a document being written, and the numbering.
 */
public class Context {
    /**
     * The TreeMap keeps the objects ordered by number.
     */
    public final Map<Integer, Attachment> objects = new TreeMap<>();
    public int lastNumber;

    public int nextNumber() {
        return ++lastNumber;
    }

    public Attribute createAttribute() {
        return new Attribute(nextNumber(), this);
    }

    public void putObject(int number, Attachment object) {
        objects.put(number, object);
        // E.g. with lastNumber 2, putObject(5) makes the next number 6, and numbers 3 and 4 stay
        // unused.
        if (number > lastNumber) lastNumber = number;
    }

    public Attachment getObject(int number) {
        return objects.get(number);
    }
}
