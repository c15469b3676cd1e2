/*
 * Checked exception carrying only a message; WmfImage.readTo declares it for its record parsing.
 */
package app.core.share.util.image;

/**
 * Thrown when the records of a metafile can't be read.
 */
public class BadRecordException extends Exception {
	public BadRecordException(String message) {
		super(message);
	}
}
