/*
 * Keeps one RingDrawable per (innerRadius, thickness) pair in a lazily created, unsynchronized
 * singleton map, so repeated requests for the same pair share one instance. Entries are never
 * removed, so the map grows with each distinct pair requested.
 */
package com.ixdeno.gamecast;

import java.util.HashMap;

public class RingDrawableCache {
	
	private static RingDrawableCache mInstance;
	
	private HashMap<Long, RingDrawable> mDrawables;
	
	public static RingDrawableCache getInstance() {
		if (mInstance == null) {
			mInstance = new RingDrawableCache();
		}
		return mInstance;
	}
	
	private RingDrawableCache() {
		mDrawables = new HashMap<Long, RingDrawable>();
	}
	
	public RingDrawable getRingDrawable(int innerRadius, int thickness) {
		// innerRadius in the upper 32 bits, thickness in the lower
		long hashkey = (((long) innerRadius) << 32) | thickness;
		
		RingDrawable drawable = null;
		// On a miss the new drawable is built and stored, so later calls with the same pair return
		// this same object.
		if (mDrawables.containsKey(hashkey)) {
			drawable = mDrawables.get(hashkey);
		} else {
			drawable = new RingDrawable(innerRadius, thickness);
			mDrawables.put(hashkey, drawable);
		}
		return drawable;
	}
}
