/*
 * Hands each new instance the next value of a process-wide counter, and compares, hashes and
 * prints by that value.
 */
package app.core.image;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An identifier, unique within the process.
 */
public class NodeType implements Comparable<NodeType> {
    private static final AtomicLong NEXT = new AtomicLong();

    /**
     * Starts at 1; AtomicLong keeps ids distinct across threads, and compareTo orders instances by
     * creation.
     */
    public final long id = NEXT.incrementAndGet();

    @Override
    public int compareTo(NodeType other) {
        return Long.compare(id, other.id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NodeType && ((NodeType) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return Long.toString(id);
    }
}
