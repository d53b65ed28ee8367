package com.mibevo.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bitmap helpers for the video engine.
 */
public class BitmapUtils {

	/**
	 * The bitmap's pixels as 32-bit ARGB words in little-endian order, i.e. the bytes B, G, R, A
	 * for each pixel, row by row.
	 */
	public static byte[] convertPixelsARGB(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Four bytes per pixel, so a 100x50 bitmap gives 20000 bytes; little-endian puts blue
		// first.
		ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		buffer.asIntBuffer().put(pixels);
		return buffer.array();
	}
}
