/*
 * Contract for structure nodes: an id from NodeType, a NodeKey role, and a map of Attachment
 * values keyed by NodeKey that getAttachments exposes as a HashMap.
 */
package app.core.image.file.node;

import java.util.HashMap;

import app.core.image.NodeType;
import app.core.image.file.Attachment;
import app.core.image.file.NodeKey;

/**
 * A node of the document structure: its id, role, index and attached values.
 */
public interface Node {
    void setId(NodeType id);

    NodeType getId();

    void setKey(NodeKey key);

    NodeKey getKey();

    int getIndex();

    Attachment getAttachment(NodeKey key);

    HashMap<NodeKey, Attachment> getAttachments();

    void putAttachment(NodeKey key, Attachment att);

    boolean isInline();
}
