/*
 * Exposes the resources layer, an Attachment, of something that draws with resources.
 */
package app.core.share.util.image.file;

/**
 * Something that draws with resources (fonts, images…): its resources layer.
 */
public interface ResourceProvider {
    Attachment getResources();
}
