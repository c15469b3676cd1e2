/*
 * Field-tree layer that numbers itself lazily. The first getValue call takes a new number from its
 * context and stores the node under it, and later calls return that same reference. The public
 * flags and providers are plain state, and apply only sets dirty.
 */
package app.core.share.util.image.file;

import java.util.Collection;

/**
 * A node of the field tree: a layer written as its own object of the context.
 */
public class Node extends Layer {
    public Context context;
    public boolean enabled;
    public boolean expanded;
    public boolean dirty;
    public NodeKey key;
    public Collection<ResourceProvider> providers;
    public Attribute value;

    public Node(Context context, ElementList rect) {
        this.context = context;
        // A null rect adds no RECT entry.
        if (rect != null) put(NodeKey.RECT, rect);
    }

    public boolean isTreeNode() {
        // Decided by the node's class, not by any TYPE entry.
        return this instanceof TreeNode;
    }

    /** The reference this node is written under (numbered on first use). */
    public Attribute getValue() {
        if (value == null) {
            value = context.createAttribute();
            context.putObject(value.number, this);
        }
        return value;
    }

    /** Marks the node as used; subclasses put their derived entries. */
    public void apply() {
        dirty = true;
    }
}
