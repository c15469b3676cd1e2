/*
 * Turns a map from number to reference into a layer holding one Nums list of alternating keys and
 * references.
 */
package app.core.share.util.image.file;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a number tree layer (Nums: key value …, keys ascending) from encoded attributes.
 */
public final class LayerReader {
    private LayerReader() {
    }

    /** Null when there is nothing to read. */
    public static Layer read(Map<Integer, Attribute> attributes, ImageSaver saver) throws IOException {
        // Null or empty input gives null rather than an empty layer.
        if (attributes == null || attributes.isEmpty()) return null;
        ElementList nums = new ElementList();
        // Copying into a TreeMap sorts the keys, e.g. {3: a, 1: b} becomes Nums [1 b 3 a].
        for (Map.Entry<Integer, Attribute> e : new TreeMap<>(attributes).entrySet()) {
            nums.add(new Scalar(e.getKey()));
            nums.add(e.getValue());
        }
        Layer layer = new Layer();
        layer.put(NodeKey.NUMS, nums);
        return layer;
    }
}
