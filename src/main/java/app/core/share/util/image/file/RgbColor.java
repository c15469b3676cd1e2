package app.core.share.util.image.file;

/** An object representing an RGB color. */
public class RgbColor extends ElementList {

  /**
   * Creates an object for an RGB color specified with samples in the range {@code 0-255}.
   *
   * @param red Red component (0-255)
   * @param green Green component (0-255)
   * @param blue Blue component (0-255)
   */
  public RgbColor(int red, int green, int blue) {
    // Masking keeps only the low 8 bits before scaling to 0.0-1.0, so 256 becomes 0, -1 becomes
    // 255 and 128 becomes about 0.502.
    super(new Scalar((red & 0xff) / 255.0));
    add(new Scalar((green & 0xff) / 255.0));
    add(new Scalar((blue & 0xff) / 255.0));
  }
}
