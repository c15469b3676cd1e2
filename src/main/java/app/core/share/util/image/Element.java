/*
 * Interface for anything that has an integer type code; PageItem extends it.
 */
package app.core.share.util.image;

/**
 * Something placed on an image page: its type code.
 */
public interface Element {
	int type();
}
