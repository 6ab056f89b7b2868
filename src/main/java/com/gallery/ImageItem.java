/*
 * Holds one saved file's path for the grids.
 */
package com.gallery;

/**
 * One saved file of a grid.
 */
public class ImageItem {
	/**
	 * Read by the adapters for thumbnails and labels, and by the activities to open or delete the
	 * file.
	 */
	public String path;

	public ImageItem(String path) {
		this.path = path;
	}
}
