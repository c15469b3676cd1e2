/*
 * Interface with a stream test; Layer.put takes values of this type and casts them to Attachment.
 */
package app.core.share.util.image.file;

/**
 * A direct object of a document, as a lookup resolves it.
 */
public interface DirectObject {
    boolean isStream();
}
