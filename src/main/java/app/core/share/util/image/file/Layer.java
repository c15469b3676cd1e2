/*
 * Dictionary keyed by NodeKey, kept in insertion order, that follows references when read: get and
 * getLayer resolve through Document.lookup, while nameOf returns the raw value. The ways of
 * combining layers differ in which side wins. copyFrom and setLayer let the other layer overwrite,
 * setFrom keeps keys already present, and addLayer merges nested layers recursively.
 */
package app.core.share.util.image.file;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary: values by name.
 */
public class Layer extends Attachment {
    public final LinkedHashMap<NodeKey, Attachment> entries = new LinkedHashMap<>();

    public Layer() {
    }

    /** A layer of the given type (its Type entry). */
    public Layer(NodeKey type) {
        put(NodeKey.TYPE, type);
    }

    /** Stores the value; null removes the key. */
    public void put(NodeKey key, DirectObject value) {
        // A value that is a DirectObject but not an Attachment fails the cast with
        // ClassCastException.
        if (value == null) entries.remove(key);
        else entries.put(key, (Attachment) value);
    }

    /** The value under key, references followed; the caller's type is assumed. */
    @SuppressWarnings("unchecked")
    public <T extends Attachment> T get(NodeKey key) {
        // The cast is unchecked, so a wrong expected type fails only where the caller uses the
        // result.
        return (T) Document.lookup(entries.get(key), this);
    }

    /** The value under key as stored (a reference stays a reference). */
    public Attachment nameOf(NodeKey key) {
        return entries.get(key);
    }

    public Layer getLayer(NodeKey key) {
        Attachment value = get(key);
        return value instanceof Layer ? (Layer) value : null;
    }

    public boolean accepts(NodeKey key) {
        return entries.containsKey(key);
    }

    public int size() {
        return entries.size();
    }

    /** Copies every entry of other, replacing the same keys. */
    public void copyFrom(Layer other) {
        entries.putAll(other.entries);
    }

    /** Adds the entries of other whose keys this layer lacks. */
    public void setFrom(Layer other) {
        for (Map.Entry<NodeKey, Attachment> e : other.entries.entrySet()) {
            // Existing keys win, e.g. this layer keeps its own Type even when the other layer also
            // has a Type.
            entries.putIfAbsent(e.getKey(), e.getValue());
        }
    }

    /** Takes every entry of other, replacing the same keys. */
    public void setLayer(Layer other) {
        copyFrom(other);
    }

    /** Adds the entries of other; where both hold a layer under a key, the two are merged. */
    public void addLayer(Layer other) {
        for (Map.Entry<NodeKey, Attachment> e : other.entries.entrySet()) {
            // Resolved through references, so merging into a referenced layer changes that shared
            // object itself.
            Attachment mine = get(e.getKey());
            Attachment theirs = Document.lookup(e.getValue(), other);
            if (mine instanceof Layer && theirs instanceof Layer) {
                ((Layer) mine).addLayer((Layer) theirs);
            } else if (mine == null) {
                // The raw value is copied, so a reference stays a reference; a non-layer value
                // already present is kept over the other layer's value.
                entries.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Stores a style under its (unique) key. */
    public void applyStyle(NodeKey key, Attribute attr) {
        put(key, attr);
    }

    @Override
    public boolean isSingle() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<<");
        for (Map.Entry<NodeKey, Attachment> e : entries.entrySet()) {
            // No separator is written between entries, e.g. <</Type /XObject/Subtype /Form>>.
            sb.append(e.getKey()).append(' ').append(e.getValue());
        }
        return sb.append(">>").toString();
    }
}
