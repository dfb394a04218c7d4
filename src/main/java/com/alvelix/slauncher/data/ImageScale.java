/*
 * Plain holder of a maximum size, width, height and scale factor for an image.
 */
package com.alvelix.slauncher.data;

public class ImageScale {
	public int maxsize;
	public int width;
	public int height;
	public float scale;
}
