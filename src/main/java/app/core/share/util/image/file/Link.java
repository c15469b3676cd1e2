/*
 * Structure-element layer typed LINK. It takes its reference number from the saver's context at
 * construction, so each Link gets a distinct number in that context.
 */
package app.core.share.util.image.file;

/**
 * A structure element: a layer written as its own object, referred to by its attribute.
 */
public class Link extends Layer {
    public final Attribute attribute;

    public Link(ImageSaver saver) {
        super(NodeKey.LINK);
        this.attribute = saver.createAttribute();
    }

    public Attribute getAttribute() {
        return attribute;
    }
}
