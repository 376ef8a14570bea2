/*
 * Holds one shareable app's package name, app name and icon, can be sorted by app name, and can be
 * written to and read from JSON. toJson writes only the two names, so inflater never restores the
 * icon.
 */
package com.sec.game.gamecast.common.model;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePackageInfo implements Comparable<SharePackageInfo>{
	private String packageName;
	private String appName;
	private Drawable icon;
	
	public SharePackageInfo() {
		packageName = null;
		appName = null;
		icon = null;
	}
	
	/**
	 * Orders by appName only. A null appName on this object throws, and two entries with the same
	 * name compare as equal.
	 */
	@Override
	public int compareTo(SharePackageInfo another) {
		return appName.compareTo(another.appName);
	}
	
	
	@Override
	public String toString() {
		return "\n packageName : " + packageName + "\n appName : " + appName;
	}
	
	/**
	 * Returns null rather than a partly filled object if a put fails.
	 */
	public JSONObject toJson() {
		
		JSONObject j = new JSONObject();	
		
		try {
			
			j.put("packageName", packageName);
			j.put("appName", appName);
		} 
		catch (JSONException e) {
			
			e.printStackTrace();
			j = null;
		}
		
		return j;
	}
	
	
	/**
	 * An absent key leaves the current field unchanged; the method returns true whenever it does
	 * not throw.
	 */
	public boolean inflater(JSONObject jsonObj) throws JSONException {
		
		if(jsonObj.has("packageName"))
			packageName = jsonObj.getString("packageName");
		
		if(jsonObj.has("appName"))
			appName = jsonObj.getString("appName");
		
		return true;
	}
	

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
}
