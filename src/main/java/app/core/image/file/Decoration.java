/*
 * Called with a node and the edges it was laid out at.
 */
package app.core.image.file;

/**
 * Draws extra decoration of a node once its place is known.
 */
public interface Decoration {
    void onLayout(FlexNode node, float left, float bottom, float right, float top);
}
