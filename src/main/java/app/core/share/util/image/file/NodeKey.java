/*
 * Name value used both as layer keys and as name values, compared and hashed by its string. Two
 * instances with the same name therefore address the same layer entry. The constants include
 * aliases: ATTRIBUTE has the same name as TYPE, LAYER_2 has the same name as XOBJECT, and the KEY_
 * fields are the very same LAYER_ instances.
 */
package app.core.share.util.image.file;

/**
 * A name: the keys of layers and some of their values.
 */
public class NodeKey extends Attachment {
    public static final NodeKey TYPE = new NodeKey("Type");
    public static final NodeKey SUBTYPE = new NodeKey("Subtype");
    public static final NodeKey XOBJECT = new NodeKey("XObject");
    public static final NodeKey FORM = new NodeKey("Form");
    public static final NodeKey FORM_TYPE = new NodeKey("FormType");
    public static final NodeKey BBOX = new NodeKey("BBox");
    public static final NodeKey MATRIX = new NodeKey("Matrix");
    public static final NodeKey RESOURCES = new NodeKey("Resources");
    public static final NodeKey CONTENTS = new NodeKey("Contents");
    public static final NodeKey LENGTH = new NodeKey("Length");
    public static final NodeKey RECT = new NodeKey("Rect");
    public static final NodeKey LINKED = new NodeKey("Parent");
    public static final NodeKey CHILDREN = new NodeKey("Kids");
    public static final NodeKey TREE_NODE = new NodeKey("Field");
    public static final NodeKey TREE = new NodeKey("StructTreeRoot");
    public static final NodeKey MAIN_LAYER = new NodeKey("ParentTree");
    public static final NodeKey NODES = new NodeKey("ClassMap");
    public static final NodeKey LAYERS = new NodeKey("RoleMap");
    public static final NodeKey ELEMENTS = new NodeKey("K");
    /**
     * Has the same name as TYPE, so using either key reads and writes the same entry.
     */
    public static final NodeKey ATTRIBUTE = new NodeKey("Type");
    public static final NodeKey LINK = new NodeKey("StructElem");
    public static final NodeKey NUMS = new NodeKey("Nums");
    // resource categories
    public static final NodeKey LAYER_1 = new NodeKey("Font");
    /**
     * Equal to XOBJECT by name, though it is a separate instance.
     */
    public static final NodeKey LAYER_2 = new NodeKey("XObject");
    public static final NodeKey LAYER_3 = new NodeKey("ColorSpace");
    public static final NodeKey LAYER_4 = new NodeKey("Pattern");
    public static final NodeKey LAYER_5 = new NodeKey("Shading");
    public static final NodeKey LAYER_6 = new NodeKey("ExtGState");
    public static final NodeKey LAYER_7 = new NodeKey("Properties");
    /**
     * KEY_1 to KEY_5 point to LAYER_1 to LAYER_5 in order.
     */
    public static final NodeKey KEY_1 = LAYER_1;
    public static final NodeKey KEY_2 = LAYER_2;
    public static final NodeKey KEY_3 = LAYER_3;
    public static final NodeKey KEY_4 = LAYER_4;
    public static final NodeKey KEY_5 = LAYER_5;
    /**
     * From here the order restarts: KEY_6 to KEY_8 repeat LAYER_1 to LAYER_3, and KEY_9 is
     * LAYER_6.
     */
    public static final NodeKey KEY_6 = LAYER_1;
    public static final NodeKey KEY_7 = LAYER_2;
    public static final NodeKey KEY_8 = LAYER_3;
    public static final NodeKey KEY_9 = LAYER_6;

    public final String name;

    public NodeKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Compared by name, so checks between keys must use equals rather than ==.
        return obj instanceof NodeKey && ((NodeKey) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Prints with a leading slash, e.g. the name Type prints as /Type.
        return "/" + name;
    }
}
