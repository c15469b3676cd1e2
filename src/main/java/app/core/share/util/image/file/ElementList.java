/*
 * Ordered list of values backed by a public ArrayList. get, set and add pass straight through to
 * that list, so an out-of-range index throws IndexOutOfBoundsException.
 */
package app.core.share.util.image.file;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of values.
 */
public class ElementList extends Attachment {
    public final List<Attachment> items = new ArrayList<>();

    public ElementList() {
    }

    public ElementList(Attachment first) {
        items.add(first);
    }

    public boolean add(Attachment value) {
        return items.add(value);
    }

    public Attachment get(int index) {
        return items.get(index);
    }

    public Attachment set(int index, Attachment value) {
        return items.set(index, value);
    }

    public int size() {
        return items.size();
    }

    /** The element at index as a layer, following a reference; null when it is none. */
    public Layer getLayer(int index) {
        // A reference element is followed, so a list of references still yields layers; any other
        // kind of element gives null.
        Attachment value = Document.lookup(items.get(index), null);
        return value instanceof Layer ? (Layer) value : null;
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public String toString() {
        // Elements are separated by single spaces, e.g. [/Type /Form].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(items.get(i));
        }
        return sb.append(']').toString();
    }
}
