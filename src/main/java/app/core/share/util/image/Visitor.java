/*
 * Single-method callback taken by PageItem.accept, which receives one page item per call.
 */
package app.core.share.util.image;

/**
 * Visits the items of an image page; returns false to stop.
 */
public interface Visitor {
	boolean visit(PageItem item);
}
