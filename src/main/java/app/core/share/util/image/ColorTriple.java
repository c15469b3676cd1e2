/*
 * Immutable RGB value that masks each component into 0-255 and packs the three into an opaque ARGB
 * int. Equality and hashing both go through that packed value, so they stay consistent.
 */
package app.core.share.util.image;

/**
 * An RGB color; components are kept as 0-255 ints.
 */
public class ColorTriple {
	public static final ColorTriple DEFAULT_BASE = new ColorTriple(0, 0, 0);
	public static final ColorTriple DEFAULT_ALT = new ColorTriple(255, 255, 255);
	/** brush default */
	public static final ColorTriple FIRST = new ColorTriple(255, 255, 255);
	/** pen default */
	public static final ColorTriple SECOND = new ColorTriple(0, 0, 0);

	public final int red;
	public final int green;
	public final int blue;

	public ColorTriple(int red, int green, int blue) {
		// Masking wraps rather than clamps: 256 becomes 0 and -1 becomes 255.
		this.red = red & 0xff;
		this.green = green & 0xff;
		this.blue = blue & 0xff;
	}

	/** Components in 0.0-1.0. */
	public ColorTriple(float red, float green, float blue) {
		// Scales by 255 and rounds, so 0.5 gives 128; a value above 1.0 also wraps through the
		// mask, e.g. 1.2 gives 306, which becomes 50.
		this(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
	}

	public int getRed() { return red; }

	public int getGreen() { return green; }

	public int getBlue() { return blue; }

	public int getRGB() {
		// Alpha is always 0xff, e.g. (255, 128, 0) packs to 0xffff8000.
		return 0xff000000 | (red << 16) | (green << 8) | blue;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ColorTriple && ((ColorTriple) obj).getRGB() == getRGB();
	}

	@Override
	public int hashCode() {
		return getRGB();
	}
}
