package com.zenlevio.ivd.component;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes thumbnails of local picture files on a worker thread and keeps them in a memory cache.
 */
public class NativeImageLoader {
	/**
	 * Created eagerly, so getInstance needs no lock.
	 */
	private static NativeImageLoader instance = new NativeImageLoader();

	private LruCache<String, Bitmap> mCache;
	private ExecutorService mPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * Returns the cached thumbnail of the file, or null; in that case the thumbnail is made on a
	 * worker thread and given to the callback on the UI thread (null if the file is no picture).
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
		// The cache key is the path alone, so a second size asked for the same file gets the first
		// thumbnail.
		Bitmap bitmap = mCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// size and callBack must not be null; they are used on the worker thread.
				final Bitmap thumbnail = UtilsAssist.getImageThumbnail(path, size.x, size.y);
				// A null thumbnail is not cached, so the next call tries again. The callback still
				// gets the null.
				if (thumbnail != null) {
					mCache.put(path, thumbnail);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(thumbnail, path);
					}
				});
			}
		});
		return null;
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
