/*
 * Builds a four-number list from box. An array shorter than four throws, and any entries past the
 * fourth are ignored.
 */
package app.core.share.util.image.file;

/**
 * A rectangle as a list of four numbers: left, bottom, right, top.
 */
public class ByteSource extends ElementList {
    public ByteSource(float[] box) {
        super(new Scalar(box[0]));
        add(new Scalar(box[1]));
        add(new Scalar(box[2]));
        add(new Scalar(box[3]));
    }
}
