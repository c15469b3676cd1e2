/*
 * Checked exception carrying only a message; WmfImage.parse throws it when the header check fails.
 */
package app.core.share.util.image;

/**
 * Thrown when image data is not in the expected format.
 */
public class BadImageException extends Exception {
	public BadImageException(String message) {
		super(message);
	}
}
