/*
 * Builds a resources Layer: setBaseLayer copies a base layer in, then addLayer adds each category
 * layer under its key.
 */
package app.core.share.util.image.file;

/**
 * The resources of a page: a base layer plus one layer per category; empty categories are left out.
 */
public class ThemeBuilder extends Layer {
    public void setBaseLayer(Layer base) {
        copyFrom(base);
    }

    public void addLayer(NodeKey key, Layer layer) {
        // Null or empty layers are dropped, so empty categories never appear. The first layer for
        // a key is stored as that same object; a later one is merged with it into a new Layer.
        if (layer == null || layer.size() == 0) return;
        Layer existing = getLayer(key);
        if (existing != null) {
            Layer merged = new Layer();
            merged.copyFrom(existing);
            merged.copyFrom(layer);
            put(key, merged);
        } else {
            put(key, layer);
        }
    }
}
