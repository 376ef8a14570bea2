/*
 * Keeps one process-wide list of activities that register and unregister themselves, so that all
 * of them can be finished at once, and builds the view intents that open in-app screens through
 * custom-scheme URIs. getInstance creates the single instance on first use, and every add or
 * remove logs the current list. The intent builders are static and need no instance.
 */
package com.sec.game.gamecast.common.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sec.game.gamecast.common.logger.SLog;

import java.util.ArrayList;

public class ActivityHandler {
	private ArrayList<Activity> listActivity = null;
	public static ActivityHandler activityManager = null;

	private ActivityHandler() {
		listActivity = new ArrayList<Activity>();
	}
	
	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	public synchronized static ActivityHandler getInstance() {
        if (activityManager == null) {
        	activityManager = new ActivityHandler();
        }
        return activityManager;
    }
	
	public void addActivity(Activity atvt ){
		listActivity.add(atvt);
		logActivityList();
	}
	
	public void removeActivity(Activity atvt){
		// Removal is by equals; an activity that is not in the list leaves the list unchanged.
		listActivity.remove(atvt);
		logActivityList();
	}
	
	/**
	 * The list is not cleared here, so each entry stays until removeActivity is called for it.
	 */
	public void finishAllActivity(){
		for (Activity atvt : listActivity)
			atvt.finish();   
		
		SLog.i("ALL ACTIVITY FINISHED");
	}
	
	public void logActivityList() {
		SLog.i("########### Activity List Start ###########");
		for (Activity atvt : listActivity) {
			SLog.i(atvt.getLocalClassName());
		}
		SLog.i("########### Activity List End ###########");
	}
	
	public static Intent getActionHomeIntent() {
		// Each builder uses the same pattern: setFlags replaces any existing flags with
		// NO_ANIMATION, then addFlags ORs in CLEAR_TOP, so activities above an existing instance
		// of the target are cleared.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("gamecast://com.sec.game.gamecast.global/home");
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static Intent getActionRecordedIntent(String packageName, String gameName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("gamecast://com.sec.game.gamecast.global/recorded");
		intent.setData(uri);
		// The receiving screen reads these extras under these exact keys.
		intent.putExtra("packageName", packageName);
		intent.putExtra("gameName", gameName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}	
	
	public static Intent getActionSetting() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("gamecast://com.sec.game.gamecast.global/setting");
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	public static Intent getActionYouTubeUploadIntent(String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("gamecast://com.sec.game.gamecast.global/youtube_upload");
		intent.setData(uri);
		intent.putExtra("filename", filename);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
