/*
 * A Layer that carries a byte array and keeps its LENGTH entry equal to the array length whenever
 * bytes are set through a constructor or setBytes.
 */
package app.core.share.util.image.file;

/**
 * A layer with data bytes (a stream); Length follows the data.
 */
public class StreamObject extends Layer {
    public byte[] bytes;

    public StreamObject() {
        this.bytes = new byte[0];
        put(NodeKey.LENGTH, new Scalar(0));
    }

    public StreamObject(byte[] bytes) {
        setBytes(bytes);
    }

    /**
     * The array is stored, not copied, and a null array throws when its length is read. Assigning
     * the bytes field directly leaves LENGTH unchanged.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        put(NodeKey.LENGTH, new Scalar(bytes.length));
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean isStream() {
        return true;
    }
}
