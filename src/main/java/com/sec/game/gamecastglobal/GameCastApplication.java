/*
 * Sets up process-wide state once when the app starts. It connects Tapjoy, derives the storage
 * folders from the package's data directory and creates them, then records display, bitrate and
 * preference defaults in static holders. Server settings are first loaded for index 3, and an
 * optional Config file may override them. Only if the config is valid is a DynamoDB client
 * created, in a region picked from the device country through an asset map. Order matters: folder
 * paths must exist before the directories are made, and the keys passed to DDBManager come from
 * whichever setServerAddresses call ran last.
 */
package com.sec.game.gamecastglobal;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.amazonaws.com.google.gson.Gson;
import com.amazonaws.regions.Regions;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.utility.Config;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.connectivity.DDBManager;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class GameCastApplication extends Application  {
	/**
	 * These stay empty unless a loaded Config supplies them, and they become null if the config
	 * has the file but no such keys.
	 */
	public static String sSkipVendorValidation = "";
	public static String sSkipOSValidation = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		SLog.e("Start...");

		connectTapjoy();
		
		checkSystemShowTouchesSetting();
		
		setAppdataPath();

		// The folder paths in Define are only filled in by setAppdataPath just above, so these
		// calls must stay after it.
		CommonUtil.makeDirectory(Define.GAMECAST_VIDEO_STRORAGE_FOLDER);
		CommonUtil.makeDirectory(Define.GAMECAST_VIDEO_TRIM_FOLDER);
		CommonUtil.makeNoMediaDirectory(Define.GAMECAST_VIDEO_STRORAGE_FOLDER);
		setDefaultBitrateSetting();
		
		Locale locale = getResources().getConfiguration().locale;
		Define.COUNTRY_CODE = locale.getCountry();

		setDisplaySize();
		setSharedPreferenceDefault();

		// Default server. checkConfig below may replace these values with the configured index.
		setServerAddresses(3);
		
		boolean bCanContinue = checkConfig();
		
		if(bCanContinue == false){
			Toaster.makeText(this, ":: Invalid configuration ::", Toast.LENGTH_SHORT).show();
		}else{
			Regions region = Regions.AP_NORTHEAST_1;
			try {
				final String HJSON = loadAssetTextAsString(this, "maps/country2region.json");
				
				Gson gson = new Gson();
				Map<String, String> countryToRegionMap = new HashMap<String, String>();
				// When the asset can't be read, the loader returns "{}", so this yields an empty
				// map and the region stays at the default.
				countryToRegionMap = gson.fromJson(HJSON, countryToRegionMap.getClass());
				
				String country_code = DeviceUtil.getCountryCode(this);
				SLog.i("DEV::DynamoDB configuration::country_code -> " + country_code);
				
				if (countryToRegionMap != null) {
					String regionString = countryToRegionMap
							.get(country_code.toUpperCase());
					
					SLog.i("DEV::DynamoDB configuration::regionString -> "
							+ regionString);
					if (regionString != null && !regionString.isEmpty()) {
						// An unknown region name throws here. The catch below then keeps the
						// default, because region is only assigned after fromName succeeds.
						region = Regions.fromName(regionString);
						SLog.i("DEV::DynamoDB configuration::region -> "
								+ region);
					}
				}
			} catch (Exception e) {
				SLog.e("Exception occured at DynamoDB configuration: " + e);
				SLog.e("Fallback to use default region (tokyo)");
			}

			// Skipped entirely when checkConfig failed, in which case DynamoDB is never
			// initialized for this process.
			DDBManager.initialize(Define.AWS_ACCESSKEY, Define.AWS_SECRETKEY,
					region);

			SLog.e("End...");
		}	
	}
	
	private void setSharedPreferenceDefault() {
		CommonUtil.putSharedPreferenceBoolean(getApplicationContext(), "gamelist_checkbox_available", false);
	}
	
	/**
	 * Returns true when no config loads, or when it loads and parses. In the no-config case
	 * logging is turned off. Returns false only when the server value isn't a number or reading
	 * the other keys throws.
	 */
	private boolean checkConfig(){
		String sIndex = "";
		boolean retValue = true;
		Config config = new Config();
		if(config.load() == true){
			sIndex = config.get("server");
			// With no "server" key, the addresses set for index 3 in onCreate stay in effect.
			if (sIndex != null) {
				try {
					int index = Integer.parseInt(sIndex);
					// index 5 is handled as server 2
					if(index == 5)
						index = 2;
					setServerAddresses(index);
					Toaster.makeText(this, "::: Server("+index+") :::", Toast.LENGTH_LONG).show();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					retValue = false;
				}
			}
			
			try {		
				String countryCode = config.get("force_country");
				
				if(countryCode == null)
					countryCode = "";
				
				// An absent force_country is stored as an empty string, so any earlier forced
				// value is cleared.
				CommonUtil.putSharedPreferenceString(this, "force_country", countryCode);
			
				sSkipVendorValidation = config.get("skip_vendor_validation");
				sSkipOSValidation = config.get("skip_os_validation");
			} catch (Exception e){
				retValue = false;
			}
		}else{
			SLog.enable(false);
		}
		
		return retValue;
	}
	
	/**
	 * Copies one entry from each of four parallel resource arrays into Define. The index must be
	 * valid for all four; for example, index 2 selects the third element of each.
	 */
	private void setServerAddresses(int server_index) {
		
		String server_url[] = getResources().getStringArray(R.array.server_url);
		String server_aws_accesskey[] = getResources().getStringArray(R.array.server_aws_accesskey);
		String server_aws_secretkey[] = getResources().getStringArray(R.array.server_aws_secretkey);
		
		String server_muse_system[] = getResources().getStringArray(R.array.server_muse_system);
		
		Define.SERVER_URL = server_url[server_index];
		Define.AWS_ACCESSKEY = server_aws_accesskey[server_index];
		Define.AWS_SECRETKEY = server_aws_secretkey[server_index];
		Define.SERVER_MUSE = server_muse_system[server_index];
		
	}
	
	/**
	 * Lines are joined with '\n' and no trailing newline, so the lines "a" and "b" give "a\nb". On
	 * read failure "{}" is returned, which parses as an empty JSON object.
	 */
	private String loadAssetTextAsString(Context context, String name) {
		BufferedReader in = null;

		try {
			StringBuilder buf = new StringBuilder();
			InputStream is = context.getAssets().open(name);
			in = new BufferedReader(new InputStreamReader(is));

			String str;
			boolean isFirst = true;
			while ((str = in.readLine()) != null) {
				if (isFirst)
					isFirst = false;
				else
					buf.append('\n');
				buf.append(str);
			}
			return buf.toString();
		} catch (IOException e) {
			SLog.e("Error opening asset " + name);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					SLog.e("Error closing asset " + name);
				}
			}
		}
		return "{}";
	}
	
	private void setDisplaySize(){
		SettingData.mDisplayResolution = CommonUiUtil.getDisplaySize(this);
		
		SettingData.setRecordableResolutionString();
		SettingData.makeRecordableResolutionList(this);
	}
	
	private void connectTapjoy(){
		Hashtable connectFlags = TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS;
		
		TJConnectListener publisherLisner = new TJConnectListener() {
			@Override
			public void onConnectSuccess() {
				SLog.e("Tapjoy onConnectSuccess()"); 
			}
			
			@Override
			public void onConnectFailure() {
				SLog.e("Tapjoy onConnectFailure()");
				// Tapjoy SDK failed to connect.    
			}
		};
		
		try {
			Tapjoy.connect(getApplicationContext(), Define.TAPJOY_KEY, connectFlags, publisherLisner);
			Tapjoy.setDebugEnabled(false);			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void setDefaultBitrateSetting() {
		SettingData.getResolution(this);
		final boolean isBitrateAuto = SettingData.isBitrateAuto(this);

		if(isBitrateAuto)
			SettingData.setAutoBitrate(this, SettingData.BITRATE_DEFAULT);
	}
	
	private void checkSystemShowTouchesSetting() {
		// Writes the current show_touches value back unchanged. If the setting doesn't exist, it
		// is created with 0. The -1 start is never written, because the finally block only writes
		// values of 0 or more.
		int iShowTouches = -1;
		
	    try {
	        iShowTouches = Settings.System.getInt(getContentResolver(), "show_touches");
		} catch (Settings.SettingNotFoundException e) {
			iShowTouches = 0;
			e.printStackTrace();
		}finally{
		    if(iShowTouches >= 0){
		    	Settings.System.putInt(getContentResolver(), "show_touches", iShowTouches);
		    }
		}
	}
	
	private void setAppdataPath() {
		
		final PackageManager manager = getPackageManager();
		
		final String pName = getPackageName();
		
		PackageInfo pInfo;
		
		try {
			pInfo = manager.getPackageInfo(pName, 0);
			// All the other folders are nested under this data folder inside the app's private
			// data directory. If the package lookup fails, none of the four paths are set.
			Define.GAMECAST_VIDEO_STRORAGE_FOLDER =	pInfo.applicationInfo.dataDir + File.separator + "data" + File.separator;
			Define.GAMECAST_TEMP_FOLDER = Define.GAMECAST_VIDEO_STRORAGE_FOLDER + "temporary" + File.separator;
			Define.GAMECAST_HIGHLIGHT_CACHE_FOLDER = Define.GAMECAST_VIDEO_STRORAGE_FOLDER + "hl_cache" + File.separator;
			Define.GAMECAST_VIDEO_TRIM_FOLDER = Define.GAMECAST_VIDEO_STRORAGE_FOLDER + "trim" + File.separator;

			SLog.d("pInfo.applicationInfo.dataDir :: " + pInfo.applicationInfo.dataDir);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		SLog.e("onTrimMemory(" + level + ")");
		super.onTrimMemory(level);
	}
	
	@Override
	public void onLowMemory() {
		SLog.e("onLowMemory");
	}
	
	@Override
	public void onTerminate() {
		SLog.e("onTerminate()");
		super.onTerminate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex at attach time, before onCreate runs, so classes in secondary dex
        // files can load.
        MultiDex.install(this);
    }
}
