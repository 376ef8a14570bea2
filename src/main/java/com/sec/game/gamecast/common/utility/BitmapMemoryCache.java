package com.sec.game.gamecast.common.utility;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.LruCache;

import com.sec.game.gamecast.common.logger.SLog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BitmapMemoryCache {
	private LruCache<String, BitmapDrawable> mMemoryCache;
	private static final String TAG = "ImageCache";
	
	private Set<SoftReference<Bitmap>> mReusableBitmaps;
	public BitmapMemoryCache(){
		// One fifth of the max heap, in KB, capped at 10240 KB. Example: a 64 MB heap gives
		// 67108864 / 5 / 1024 = 13107, so the limit is 10240.
		final int memoryClass = (int) Runtime.getRuntime().maxMemory() / 5 / 1024;
		final int DEFAULT_MEM_LIMIT = 10240;

		if (DeviceUtil.hasHoneycomb()) {
			mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		SLog.i("limit:" + Math.min(memoryClass, DEFAULT_MEM_LIMIT));
		mMemoryCache = new LruCache<String, BitmapDrawable>(Math.min(memoryClass, DEFAULT_MEM_LIMIT)) {
		    /**
		     * Measure item size in kilobytes rather than units which is more practical for a bitmap
		     * cache
		     */
		    @Override
		    protected int sizeOf(String key, BitmapDrawable value) {
		        // Size in whole KB, at least 1, so bitmaps under 1 KB still count against the
		        // limit.
		        int bitmapSize = getBitmapSize(value) / 1024;
		        return bitmapSize == 0 ? 1 : bitmapSize;
		    }
		    
		    @Override
		    protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
		        // Recycling drawables are marked uncached. Bitmaps of other drawables are offered
		        // for inBitmap reuse through a soft reference, but only when the reuse set exists
		        // (Honeycomb and later).
		        if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
		            // The removed entry is a recycling drawable, so notify it 
		        	// that it has been removed from the memory cache
		            ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
		        } else {
		            // The removed entry is a standard BitmapDrawable

		            if (DeviceUtil.hasHoneycomb()) {
		                // We're running on Honeycomb or later, so add the bitmap to a SoftRefrence set for possible use with inBitmap later
		                mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
		            }
		        }
		    }
		};
	}
	
	public BitmapDrawable get(String url, int type){
		BitmapDrawable memValue = null;
		if(mMemoryCache != null){
			// The key is url followed by the decimal type. For example, url "a" with type 11 and
			// url "a1" with type 1 both give "a11".
			memValue = mMemoryCache.get(url+type);
		}
		return memValue;
	}
	
	public void put(String url, BitmapDrawable value, int type){
		// A null url or value is ignored without notice.
		if(url == null || value == null){
			return;
		}
		if(mMemoryCache != null){
			if (RecyclingBitmapDrawable.class.isInstance(value)) {
		        // The added entry is a recycling drawable, so notify it 
		    	// that it is now held by the memory cache
		        ((RecyclingBitmapDrawable) value).setIsCached(true);
		    }
			mMemoryCache.put(url+type, value);
		}
	}
	
    /**
     * @param options - BitmapFactory.Options with out* options populated
     * @return Bitmap that case be used for inBitmap
     */
	public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;

        // isEmpty is read without the lock. Iterating a synchronized set needs its lock held,
        // which the block below provides.
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            synchronized (mReusableBitmaps) {
                final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext())
                {
                    item = iterator.next().get();

                    // Cleared and immutable bitmaps are dropped, because inBitmap needs a mutable
                    // bitmap.
                    if (null != item && item.isMutable()) {
                        // Check to see it the item can be used for inBitmap
                        if (canUseForInBitmap(item, options)) {
                            bitmap = item;

                            // Remove from reusable set so it can't be used again
                            iterator.remove();
                            // A matched bitmap leaves the set, so it is handed out only once.
                            break;
                        }
                    } else {
                        // Remove from the set if the reference has been cleared.
                        iterator.remove();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Clears the memory image cache.
     */
    public void clearCache() {
        if (mMemoryCache != null) {
            // evictAll calls entryRemoved for each entry. Standard bitmaps therefore move into the
            // reuse set, and recycling drawables are marked uncached.
            mMemoryCache.evictAll();
            SLog.d("Memory cache cleared");
        }
    }

    /**
     * @param candidate - Bitmap to check
     * @param targetOptions - Options that have the out* value populated
     * @return true if <code>candidate can be used for inBitmap re-use with
     *      <code>targetOptions
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
    	boolean retVal = true;
        // Before KitKat the size must match exactly with no subsampling.
        if (!DeviceUtil.hasKitKat()) {
            // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
            retVal = (candidate.getWidth() == targetOptions.outWidth 
            		&& candidate.getHeight() == targetOptions.outHeight 
            		&& targetOptions.inSampleSize == 1);
        } else {
	        // From Android 4.4 (KitKat) onward we can re-use if the byte size 
	    	// of the new bitmap is smaller than the reusable bitmap candidate allocation byte count.
	        int width = targetOptions.outWidth / targetOptions.inSampleSize;
	        int height = targetOptions.outHeight / targetOptions.inSampleSize;
	        // Uses the candidate's config. Example: 1000×800 at inSampleSize 2 in ARGB_8888 needs
	        // 500 × 400 × 4 = 800000 bytes.
	        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
	        	
	        retVal = (byteCount <= candidate.getAllocationByteCount());
        }
        return retVal;
    }
    
    /**
     * Return the byte usage per pixel of a bitmap based on its configuration.
     * @param config The bitmap configuration.
     * @return The byte usage per pixel.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4; 
        } else if (config == Bitmap.Config.RGB_565) {
            return 2; 
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2; 
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1; 
        }
        // Any other config, including null, counts as 1 byte per pixel.
        return 1; 
    }
    
    /**
     * Get the size in bytes of a bitmap in a BitmapDrawable. Note that
     * from Android 4.4 (KitKat) onward this returns the allocated memory
     * size of the bitmap which can be larger than the actual bitmap data byte
     * count (in the case it was re-used).
     *
     * @param value BitmapDrawable 
     * @return size in bytes
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getBitmapSize(BitmapDrawable value) {
		// value must be non-null and hold a bitmap. Before Honeycomb MR1 the size is row bytes ×
		// height.
		Bitmap bitmap = value.getBitmap();

		// From KitKat onward use getAllocationByteCount() as allocated bytes  
		// can potentially be larger than bitmap byte count.
		if (DeviceUtil.hasKitKat()) {
		    return bitmap.getAllocationByteCount();
		} else if (DeviceUtil.hasHoneycombMR1()) {
		    return bitmap.getByteCount();
		} else {
		    return bitmap.getRowBytes() * bitmap.getHeight();
		}
    }
}
