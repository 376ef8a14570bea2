/*
 * Keeps a process-wide directory of cached files under the app's files dir and hands out File
 * paths in it. Names are tracked in insertion order, so the oldest tracked file is deleted when
 * the list grows past the limit or free space runs low. Names starting with thumb_ or icon_ are
 * used verbatim and never tracked, so eviction and clear() leave them alone. Other keys map to
 * their String hashCode.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;

import com.sec.game.gamecast.common.logger.SLog;

import java.io.File;
import java.util.ArrayList;

public class BitmapFileCache {
	private final long mMaxSize = 13631488;
	private final long mMinSize = 2097152;//2MB
	private long limit = 50;
	private File cacheDir;
	private final ArrayList<String> cache = new ArrayList<String>();
	private static BitmapFileCache mInstance = null;
	
	/**
	 * The context is used only on the first call; later callers get the instance built from it.
	 */
	public static synchronized BitmapFileCache getInstance(Context context){
		if(mInstance == null){
			mInstance = new BitmapFileCache(context);
		}
		return mInstance;
	}
	
	private BitmapFileCache(Context context){
		//Find the dir to save cached images
		cacheDir = new File(context.getFilesDir(), "chche");
		
		if (!cacheDir.exists()) {
            cacheDir.mkdirs();
		}
		setLimit(1000);
		
		initialize();
	}

	public void setLimit(long new_limit) {
		this.limit = new_limit;
		SLog.i("FileCache will use up to " + limit);
	}	
	
	public File getFile(String url){
		synchronized(cache) {
			String filename;
			boolean isNoCache = false;
			if (url.startsWith("thumb_") || url.startsWith("icon_")) {
				filename = url;
				isNoCache = true;
			} else {
				filename = String.valueOf(url.hashCode());
			}
			
			if (!isNoCache && !cache.contains(filename)) {
				// At most one file is removed per new name. With limit 1000, a list of 1001 names
				// drops its oldest and is back at 1001 after the add, so the list settles at the
				// limit plus one.
				if (!cache.isEmpty() && (cache.size() > limit || cacheDir.getFreeSpace() < mMinSize)) {
					String del_name = cache.remove(0);
					try {
						File del_f = new File(cacheDir, del_name);
						del_f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cache.add(filename);
			}
			File f = new File(cacheDir, filename);
			return f;
		}
	}
	
	public String getTempFile() {
		synchronized(cache) {
			// Two calls in the same millisecond get the same name.
			String filename = String.valueOf(System.currentTimeMillis());
			if (!cache.contains(filename)) {
				if (!cache.isEmpty() && (cache.size() > limit || cacheDir.getFreeSpace() < mMinSize)) {
					String del_name = cache.remove(0);
					try {
						File del_f = new File(cacheDir, del_name);
						del_f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cache.add(filename);
			}
			File f = new File(cacheDir, filename);
			return f.getAbsolutePath();
		}
	}
	
	/**
	 * Re-registers existing untracked files in listFiles order, deleting any file that would push
	 * the running total past 13631488 bytes. Its size is subtracted again, so later smaller files
	 * can still fit.
	 */
	private void initialize() {
		synchronized (cache) {
			File[] files = cacheDir.listFiles();
			if (files != null) {
				long chche_size = 0;
				for (File f : files){
					String filename = f.getName();
					if (filename.startsWith("thumb_") || filename.startsWith("icon_")) {
						continue;
					}
					chche_size += f.length();
					if (chche_size > mMaxSize) {
						SLog.i("FileCache mMaxSize:" + mMaxSize + " mCacheSize:" + chche_size);
						chche_size -= f.length();
						f.delete();
					} else {
						cache.add(f.getName());
					}
				}
			}
		}
	}
	
	public void clear() {
		synchronized (cache) {
			for (String filename : cache) {
				try {
					File del_f = new File(cacheDir, filename);
					del_f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cache.clear();
		}
	}
	
}
