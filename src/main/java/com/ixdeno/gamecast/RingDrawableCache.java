package com.ixdeno.gamecast;

import java.util.HashMap;

/**
 * Process-wide cache of RingDrawable by size; entries are never removed.
 */
public class RingDrawableCache {
	
	private static RingDrawableCache mInstance;
	
	private HashMap<Long, RingDrawable> mList;
	
	public static RingDrawableCache getInstance() {
		if (mInstance == null) {
			mInstance = new RingDrawableCache();
		}
		return mInstance;
	}
	
	private RingDrawableCache() {
		mList = new HashMap<Long, RingDrawable>();
	}
	
	/**
	 * For example, inner 10 and thickness 4 give key 0x0000000A00000004. A negative thickness
	 * sign-extends into the upper bits, so keys are distinct only for non-negative thickness.
	 */
	public RingDrawable getRingDrawable(int innerRadius, int thickness) {
		// innerRadius in the upper 32 bits, thickness in the lower
		long hashkey = ((((long) innerRadius) << 32) & (-1L)) | (thickness & (-1L));
		
		RingDrawable drawable = null;
		if (mList.containsKey(hashkey)) {
			drawable = mList.get(hashkey);
		} else {
			RingDrawable ringDrawable = new RingDrawable(innerRadius, thickness);
			mList.put(hashkey, ringDrawable);
			drawable = mList.get(hashkey);
		}
		return drawable;
	}
}
