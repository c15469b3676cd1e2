/*
 * Compares, hashes and prints by name, so new NodeKey("TH") equals HEADER and either works as the
 * same attachment map key.
 */
package app.core.image.file;

/**
 * The role of a node, by name.
 */
public final class NodeKey {
    public static final NodeKey DEFAULT = new NodeKey("TD");
    public static final NodeKey HEADER = new NodeKey("TH");

    public final String name;

    public NodeKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NodeKey && ((NodeKey) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
