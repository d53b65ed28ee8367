package com.zenlevio.ivd.component.photo.util;

import android.graphics.Bitmap;

/**
 * A picked picture: its file and its bitmap.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * The bitmap decoded when the picture was picked. GalleryActivity decodes from imagePath
	 * instead.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
