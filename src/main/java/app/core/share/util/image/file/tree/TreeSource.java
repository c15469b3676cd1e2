/*
 * Looks up an Attachment in a tree by its NodeKey name.
 */
package app.core.share.util.image.file.tree;

import app.core.share.util.image.file.Attachment;
import app.core.share.util.image.file.NodeKey;

/**
 * A tree whose entries can be looked up by name.
 */
public interface TreeSource {
    Attachment getAttachment(NodeKey key);
}
