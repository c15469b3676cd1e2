/*
 * Both constructors set key to HEADER after FlexNode's constructor runs, so every instance ends up
 * a header.
 */
package app.core.image.file;

/**
 * A header node: a node with the header role.
 */
public class ChildNode extends FlexNode {
    public ChildNode() {
        super();
        key = NodeKey.HEADER;
    }

    public ChildNode(FlexNode copy) {
        super(copy);
        key = NodeKey.HEADER;
    }
}
