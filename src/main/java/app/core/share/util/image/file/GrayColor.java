package app.core.share.util.image.file;

/** Grayscale color. */
public class GrayColor extends TypedColor {

  static {
    new GrayColor(0.0f);
    new GrayColor(1.0f);
  }

  public float value;

  /**
   * Creates a grayscale color with a value in the range {@code 0-255}.
   *
   * @param value A value in the range {@code 0-255}
   */
  public GrayColor(int value) {
    // Scales by 255 without masking, so 51 gives 0.2f and 255 gives 1.0f.
    this(value / 255.0f);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof GrayColor && ((GrayColor) obj).value == value;
  }

  @Override
  public int hashCode() {
    return Float.floatToIntBits(value);
  }

  /**
   * Returns the gray value of the color.
   *
   * @return The gray value
   */
  public float getValue() {
    return value;
  }

  /**
   * Creates a grayscale color with the specified value.
   *
   * @param value A value in the range of 0.0-1.0
   */
  public GrayColor(float value) {
    super(1, value, value, value);
    // The field holds the normalized value, while the superclass receives the value as passed.
    this.value = TypedColor.clamp(value);
  }
}
