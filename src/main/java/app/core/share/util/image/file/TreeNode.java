/*
 * TreeNode is a Node that also holds a linked node, a child list and resource providers. apply
 * writes the values of these fields into the node's own entries. The static bindWith copies, for
 * each key in KEYS, a layer from one Layer into another. It reuses the layer found in the
 * destination, or creates a new one. copyNode duplicates either kind of node, copying field
 * references rather than the objects they point to.
 */
package app.core.share.util.image.file;

import java.util.ArrayList;

public class TreeNode extends Node {
    /**
     * Set once in the static initializer and read by bindWith in array order.
     */
    public static NodeKey[] KEYS;
    public TreeNode linked;
    public ArrayList<TreeNode> children;

    public static void bind(Layer dst, Layer src) {
        bindWith(dst, src, null);
    }

    /**
     * For a tree node, linked and children are assigned by reference, so the copy and the source
     * share one children list. Any other node becomes a plain Node.
     */
    public static Node copyNode(Node source) {
        Node copy;
        if (source.isTreeNode()) {
            TreeNode treeCopy = new TreeNode(source.context);
            copy = treeCopy;
            TreeNode treeSource = (TreeNode) source;
            treeCopy.linked = treeSource.linked;
            treeCopy.children = treeSource.children;
        } else {
            copy = new Node(source.context, null);
        }

        copy.copyFrom(source);
        copy.enabled = source.enabled;
        copy.expanded = source.expanded;
        copy.providers = source.providers;
        return copy;
    }

    public TreeNode getLinked() {
        return this.linked;
    }

    public ArrayList<TreeNode> getChildren() {
        return this.children;
    }

    @Override
    public void apply() {
        this.dirty = true;
        if (this.linked != null) {
            put(NodeKey.LINKED, this.linked.getValue());
        }

        if (this.children != null) {
            // Child values are added in list order, so CHILDREN mirrors the order of children.
            ElementList values = new ElementList();

            for (int i = 0; i < this.children.size(); ++i) {
                values.add(this.children.get(i).getValue());
            }

            put(NodeKey.CHILDREN, values);
        }

        // Without providers, no RESOURCES entry is written, but the LINKED and CHILDREN entries
        // put above remain.
        if (this.providers == null) {
            return;
        }

        // A single new layer collects the resources of every provider, bound in iteration order.
        Layer resources = new Layer();

        for (ResourceProvider provider : this.providers) {
            // getResources must return a Layer, or the cast throws ClassCastException.
            bind(resources, (Layer) provider.getResources());
        }

        put(NodeKey.RESOURCES, resources);
    }

    // Merges every layer found under one of KEYS in src into the matching layer of dst.
    public static void bindWith(Layer dst, Layer src, Binder binder) {
        for (int i = 0; i < KEYS.length; ++i) {
            NodeKey key = KEYS[i];
            Layer source = src.get(key);
            if (source != null) {
                // An existing layer found by Document.lookup is reused and refilled. Otherwise a
                // new Layer is created.
                Layer target = (Layer) Document.lookup(dst.nameOf(key), dst);
                if (target == null) {
                    target = new Layer();
                }

                target.setFrom(source);
                dst.put(key, target);
                if (binder != null) {
                    // The binder, if given, is called once for each key that src contains, after
                    // the layer is stored in dst.
                    binder.onBound(target);
                }
            }
        }
    }

    public TreeNode(Context context) {
        super(context, null);
        this.enabled = true;
        this.expanded = false;
        this.key = NodeKey.TREE_NODE;
    }

    static {
        NodeKey firstKey = NodeKey.KEY_1;
        NodeKey secondKey = NodeKey.KEY_2;
        NodeKey thirdKey = NodeKey.KEY_3;
        NodeKey fourthKey = NodeKey.KEY_4;
        NodeKey fifthKey = NodeKey.KEY_1;
        NodeKey sixthKey = NodeKey.KEY_5;
        // Only these four keys are bound by bindWith.
        KEYS = new NodeKey[]{NodeKey.KEY_6, NodeKey.KEY_7, NodeKey.KEY_8, NodeKey.KEY_9};
    }
}
