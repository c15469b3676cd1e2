/*
 * Orders file items by ascending last-modified value, with compareValues putting nulls first.
 */
package com.valvono.search

import app.file.dao.FileItem

internal class LastModifiedComparatorB<T> : Comparator<FileItem> {
	override fun compare(o1: FileItem, o2: FileItem): Int {
		return compareValues(o1.getLastModified(), o2.getLastModified())
	}
}
