package app.core.share.util.image;

/**
 * Thrown when image data is not in the expected format.
 */
public class Continuation extends Exception {
	public Continuation(String message) {
		super(message);
	}
}
