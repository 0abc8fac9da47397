package com.gallebex.lib.fileutils;

/**
 * The size, in pixels, that a bitmap is decoded for.
 */
public class ImageRequiredSize {

	public final int width;
	public final int height;

	public ImageRequiredSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
