/*
 * Reference-counts one bitmap across memory caches and views. Each setIsCached or setIsDisplayed
 * call moves a counter under the object's lock. checkState then recycles the bitmap once both
 * counters reach zero, provided the drawable has been displayed at least once.
 */
package com.sec.game.gamecast.common.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts how many memory caches hold it and how many views show it. Once
 * it has been shown and neither count is left, its bitmap is recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;
	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Each true must be matched by a false when the view stops showing the drawable.
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		// Called after the lock is released; checkState takes the lock again itself.
		checkState();
	}

	/**
	 * Each true must be matched by a false when the cache drops the drawable.
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		// A drawable that was never shown keeps its bitmap, so a cache eviction alone does not
		// recycle a bitmap that a caller may still hold.
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
