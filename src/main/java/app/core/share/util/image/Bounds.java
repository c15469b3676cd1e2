package app.core.share.util.image;

/**
 * Thrown when image content can't be placed in its document.
 */
public class Bounds extends Exception {
	public Bounds(String message) {
		super(message);
	}
}
