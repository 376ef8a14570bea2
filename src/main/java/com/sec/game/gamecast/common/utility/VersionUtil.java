/*
 * Gathers version strings, the available and allowed ones from default shared preferences and the
 * current one from package info, and turns "major.minor.patch" into an int so the values compare
 * numerically. checkedVersion(Context) reads all three and passes them to the four-argument
 * overload, which classifies whether an update is optional or required.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class VersionUtil {
	
	public static String getAvailableVersion(Context context) {
		String availableVersion = "0.00.00";
		
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			availableVersion = prefs.getString("available_version", "0.00.00");
		} catch (NullPointerException e) {
			e.printStackTrace();
			// If preferences fail, the installed version is used, so the check reports up to date.
			availableVersion = getNowVersion(context);
		}
		
		return availableVersion;
	}
	
	/**
	 * return version name is ex)1.00.00
	 */
	public static String getNowVersion(Context context) {
		String nowVersion = "0.00.00";
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			// Any lookup failure leaves "0.00.00".
			nowVersion = trimVersion(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nowVersion;
	}
	
	
	public static String getAllowVersion(Context context) {
		String allowVersion = "0.00.00";
		
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The default "0.00.00" converts to 0, so no installed version falls below it and no
			// update is forced.
			allowVersion = prefs.getString("allow_version", "0.00.00");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return allowVersion;
	}
	
	/**
	 * ex) 1.0.0.1 => 1.0.0
	 */
	private static String trimVersion(String version){
		String[] items = version.split("\\.");
		String result = version;
		
		if(items.length > 3){
			result = String.format("%s.%s.%s", items[0], items[1], items[2]);
		}
		
		return result;
	}
	
	/**
	 * example) 1.06.00 => 10600
	 */
	public static int convertVersionToInt(String ver) {
		// Missing parts count as 0, e.g. "1.06" gives 10600; a non-numeric part makes
		// Integer.parseInt throw NumberFormatException.
		String[] verArray = ver.split("\\.");
		int result = 0;
		
		// major version 1.00.00 => 10000
		result += (verArray.length > 0 ? (Integer.parseInt(verArray[0]) * 10000) : 0);
		
		// minor version 1.06.00 => 600
		result += (verArray.length > 1 ? (Integer.parseInt(verArray[1]) * 100) : 0);
		
		// patch version 1.06.01 => 1
		result += (verArray.length > 2 ? (Integer.parseInt(verArray[2])) : 0);
		
		return result;
	}

	
	// Returns 0 when up to date, 1 when an optional update exists, 3 when an update is required
	public static int checkedVersion(final Context context, final String now, final String availableVersion, String forceVersion) {
		int nAvailVersion = convertVersionToInt(availableVersion);
		int nNowVersion = convertVersionToInt(now);
		int nForceVersion = convertVersionToInt(forceVersion);
		
		if (nAvailVersion <= nNowVersion) 
		{
			return 0;
		} 
		else if (nNowVersion < nAvailVersion) 
		{
			// For example, now 1.00.00 (10000), available 1.06.00 (10600) and force 1.02.00
			// (10200): 10000 < 10200, so 3 is returned.
			if (nNowVersion < nForceVersion) 
			{
				return 3;
			} 
			else 
			{
				return 1;
			}
		} 
		
		return 3;
	}
	
	public static int checkedVersion(Context context) {
	    String nAvailableVersionCode = getAvailableVersion(context);
	    String nowVersionCode = getNowVersion(context);
	    String nForceVersionCode = getAllowVersion(context);
	    
	    return checkedVersion(context, nowVersionCode, nAvailableVersionCode, nForceVersionCode);
	}
}
