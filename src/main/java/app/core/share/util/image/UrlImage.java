/*
 * Holds an image's source URL, optional bytes and measured size as public fields, which subclasses
 * such as WmfImage fill in. The size getters read widthInch and heightInch, and prepare passes the
 * URL on to a Reference before drawing.
 */
package app.core.share.util.image;

import java.net.URL;

import app.core.share.util.image.file.Reference;

/**
 * An image read from a URL: its bytes, size in points and resolution.
 */
public class UrlImage {
	public URL url;
	public byte[] data;
	public int formatVersion;
	public int formatRevision;
	public int dpiX;
	public int dpiY;
	public float scaledWidth;
	public float scaledHeight;
	public float widthInch;
	public float heightInch;
	public int startOffset;
	public int endOffset;

	/** Keeps the URL; the bytes are read from it when needed (data stays null). */
	public UrlImage(URL url) {
		this.url = url;
		this.data = null;
	}

	public void setWidthInch(float width) {
		this.widthInch = width;
	}

	public void setHeightInch(float height) {
		this.heightInch = height;
	}

	/** Width in points, rounded. */
	public int getStartOffset() {
		// Ignores the startOffset field; WmfImage copies this returned value into that field after
		// parsing.
		return Math.round(widthInch);
	}

	/** Height in points, rounded. */
	public int getEndOffset() {
		return Math.round(heightInch);
	}

	/** Hands the image size to the reference the image is drawn into. */
	public void prepare(Reference reference) {
		// Only the URL is passed here; WmfImage.readTo hands the size over separately through the
		// reference's offset setters.
		reference.setSource(url);
	}
}
