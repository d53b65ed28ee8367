package com.zenlevio.ivd.component.photo.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures the user has picked, shared between the picking screens and the forms that send
 * them.
 */
public class Bimp {
	/** Pictures picked as bitmaps (the person's photo). */
	public static List<Bitmap> selectBitmap = new ArrayList<Bitmap>();
	/** Pictures picked with their files (the consultation's reports). */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
