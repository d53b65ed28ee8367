package com.zenlevio.ivd.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lornenia.rms.net.transitory.link.action.base.OrganAction;
import com.lornenia.rms.net.transitory.link.action.base.PersonAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the picture of a person or an organ from the server through the action's getImage,
 * keeps it in a memory cache and hands it to the listener on the UI thread.
 */
public class ImageGet {
	private static ImageGet instance;

	private LruCache<String, Bitmap> mCache;
	private ExecutorService mPool = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageGet() {
		// An eighth of the heap, counted in bytes to match sizeOf: a 64 MB heap gives an 8 MB
		// cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Synchronized so that two threads cannot create two instances.
	 */
	public static synchronized ImageGet getInstance() {
		if (instance == null) {
			instance = new ImageGet();
		}
		return instance;
	}

	/**
	 * Returns the cached picture at once (and gives it to the listener too), or null, and then
	 * fetches it on a worker thread and gives it to the listener on the UI thread. The listener
	 * is not called when there is no picture.
	 * @param id the person's or organ's id
	 * @param actionName "PersonAction" or "OrganAction"
	 * @param size the size to decode to at least, or null for the full picture
	 */
	public Bitmap getImage(final String id, final String actionName, final Point size,
			final OnImageGetListener listener) {
		// Id 7 as PersonAction at 100x100 gives "PersonAction/7/100x100", and without a size
		// "PersonAction/7/". The slash after the id keeps removeBitmap for id 7 from matching id
		// 70.
		final String key = key(id, actionName) + (size == null ? "" : size.x + "x" + size.y);
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null) {
			if (listener != null) {
				listener.onImageGet(bitmap, id);
			}
			return bitmap;
		}
		// Two calls for the same uncached key both fetch; the later put replaces the earlier one.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decode(fetch(id, actionName), size);
				if (bmp == null) {
					// A failed fetch or decode is not cached, so the next call tries again.
					return;
				}
				mCache.put(key, bmp);
				if (listener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onImageGet(bmp, id);
						}
					});
				}
			}
		});
		return null;
	}

	/** Drops every cached picture of the id, so the next getImage fetches it again. */
	public void removeBitmap(String id, String actionName) {
		String key = key(id, actionName);
		// Iterates over a snapshot, so removing entries does not disturb the loop.
		for (String k : mCache.snapshot().keySet()) {
			if (k.startsWith(key)) {
				mCache.remove(k);
			}
		}
	}

	private static String key(String id, String actionName) {
		return actionName + "/" + id + "/";
	}

	private static byte[] fetch(String id, String actionName) {
		try {
			// Any name other than "OrganAction" fetches through PersonAction.
			if ("OrganAction".equals(actionName)) {
				return new OrganAction().getImage(id);
			}
			return new PersonAction().getImage(id);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(byte[] data, Point size) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null) {
			// The first pass reads only the dimensions, without decoding pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size.x, size.y);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** The largest power of two that keeps the picture at least as big as the wanted size. */
	private static int sampleSize(int width, int height, int wantWidth, int wantHeight) {
		int sample = 1;
		// Wanting 200x200 from 1000x800: 2 gives 500x400, 4 gives 250x200, 8 would give 125x100,
		// which is too small, so 4.
		while (width / (sample * 2) >= wantWidth && height / (sample * 2) >= wantHeight) {
			sample *= 2;
		}
		return sample;
	}

	public interface OnImageGetListener {
		void onImageGet(Bitmap bitmap, String id);
	}
}
