/*
 * Keeps one process-wide loader that decodes image files, or falls back to a drawable resource.
 * Decoded bitmaps are cached in a BitmapMemoryCache keyed by file path and modification time plus
 * the properties value. Every public method gets its bitmap from loadFile or decodeFile and then
 * passes it through toDrawable. toDrawable wraps the bitmap in a new drawable, optionally a
 * RoundedImageDrawable, so views never receive the cached drawable itself.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sec.game.gamecast.common.logger.SLog;

import java.io.File;

/**
 * Decodes image files and resources into drawables, optionally cropped to a circle. Decoded
 * bitmaps are kept in a BitmapMemoryCache; "properties" is the kind of image asked for and is
 * part of the cache key.
 */
public class ImageLoader {

	private static ImageLoader mInstance = null;

	private Context mContext;
	private BitmapMemoryCache mMemoryCache;

	public static synchronized ImageLoader getImageLoader(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader(context);
		}
		return mInstance;
	}

	private ImageLoader(Context context) {
		// The application context is kept so the singleton holds no activity alive after that
		// activity is destroyed.
		mContext = context.getApplicationContext();
		mMemoryCache = new BitmapMemoryCache();
	}

	/**
	 * Returns null when path is null, names no file, or cannot be decoded. With isCircle the
	 * image is cropped to its centre square and drawn as a circle.
	 */
	public Drawable createBitmapDrawable(String path, int properties, boolean isCircle) {
		BitmapDrawable drawable = loadFile(path, properties);
		if (drawable == null) {
			return null;
		}
		return toDrawable(drawable.getBitmap(), isCircle);
	}

	/**
	 * Same as createBitmapDrawable but gives a bitmap. With isCircle the corners outside the
	 * circle are transparent.
	 */
	public Bitmap createBitmap(String path, int properties, boolean isCircle) {
		BitmapDrawable drawable = loadFile(path, properties);
		if (drawable == null) {
			return null;
		}
		if (!isCircle) {
			return drawable.getBitmap();
		}
		Drawable circle = toDrawable(drawable.getBitmap(), true);
		// The circular drawable is painted once into a new ARGB_8888 bitmap of its intrinsic size.
		// Such a bitmap starts fully transparent, so only the circle gets pixels.
		Bitmap bitmap = Bitmap.createBitmap(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		circle.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		circle.draw(canvas);
		return bitmap;
	}

	/**
	 * Shows the image file at url in view. When url is null or cannot be decoded, the drawable
	 * resource defaultResId is shown instead. useMemoryCache false decodes again and leaves the
	 * cache untouched.
	 */
	public void displayImage(String url, ImageView view, int defaultResId, boolean isCircle, boolean useMemoryCache, int properties) {
		Bitmap bitmap = null;

		if (url != null) {
			BitmapDrawable drawable = useMemoryCache ? loadFile(url, properties) : decodeFile(url);
			if (drawable != null) {
				bitmap = drawable.getBitmap();
			}
		}

		if (bitmap == null) {
			// The "res:" prefix keeps resource keys apart from file keys, which are paths.
			String key = "res:" + defaultResId;
			BitmapDrawable drawable = useMemoryCache ? mMemoryCache.get(key, properties) : null;
			if (drawable == null) {
				// Decoded only when the cache has no copy or is switched off.
				Bitmap resBitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultResId);
				if (resBitmap != null) {
					drawable = new RecyclingBitmapDrawable(mContext.getResources(), resBitmap);
					if (useMemoryCache) {
						mMemoryCache.put(key, drawable, properties);
					}
				}
			}
			if (drawable != null) {
				bitmap = drawable.getBitmap();
			}
		}

		if (bitmap == null) {
			// Not a bitmap resource (e.g. a shape): let the view inflate it as it is.
			view.setImageResource(defaultResId);
			return;
		}
		// The cached drawable is not handed to the view; toDrawable wraps its bitmap in a new
		// drawable.
		view.setImageDrawable(toDrawable(bitmap, isCircle));
	}

	/**
	 * The cache key holds the file's modification time, so a file rewritten under the same name
	 * (like the profile image) is decoded again.
	 */
	private BitmapDrawable loadFile(String path, int properties) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		// For "a.jpg" last modified at 1000 the key is "a.jpg@1000"; rewriting the file changes
		// the number, so the lookup misses the cache.
		String key = path + "@" + file.lastModified();
		BitmapDrawable drawable = mMemoryCache.get(key, properties);
		if (drawable == null) {
			drawable = decodeFile(path);
			mMemoryCache.put(key, drawable, properties);
		}
		return drawable;
	}

	private BitmapDrawable decodeFile(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			SLog.e("ImageLoader: cannot decode " + path);
			return null;
		}
		// Wrapped in a RecyclingBitmapDrawable, whose bitmap is recycled only after it has been
		// marked as displayed and all its counts are released.
		return new RecyclingBitmapDrawable(mContext.getResources(), bitmap);
	}

	private Drawable toDrawable(Bitmap bitmap, boolean isCircle) {
		Resources res = mContext.getResources();
		BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
		if (isCircle) {
			return new RoundedImageDrawable(res, drawable);
		}
		return drawable;
	}
}
