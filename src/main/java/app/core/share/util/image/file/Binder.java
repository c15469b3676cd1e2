/*
 * Listener interface that receives each bound resource Layer through onBound.
 */
package app.core.share.util.image.file;

/**
 * Told of every resource layer bound into a node.
 */
public interface Binder {
    void onBound(Layer layer);
}
