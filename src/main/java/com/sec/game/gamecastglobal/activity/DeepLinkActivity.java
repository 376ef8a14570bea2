/*
 * Routes a gamecast-scheme VIEW link to an in-app page chosen by its URI path, then starts an
 * update check and closes itself. onCreate caches the launching intent and its action, and
 * onResume acts on them, so the dispatch runs on each resume. For the recorded and YouTube-upload
 * paths, the target page also receives values read from the intent extras. The activity registers
 * with ActivityHandler on create and unregisters on destroy.
 */
package com.sec.game.gamecastglobal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.DeviceInfo;
import com.sec.game.gamecast.connectivity.DDBManager;
import com.sec.game.gamecast.connectivity.model.DDBUpdate;
import com.sec.game.gamecastglobal.activity.util.UpdatePopup;
import com.sec.game.gamecastglobal.deeplink.Redirector;

import java.util.List;

import org.jdeferred.impl.DefaultDeferredManager;

/**
 * Handles 'gamecast' scheme VIEW intents, redirects to the page matching the URI path and then runs an update check.
 *
 */
public class DeepLinkActivity extends Activity {
	/**
	 * Set once in onCreate; a null or non-VIEW action makes onResume finish without redirecting.
	 */
	private String mAction = null;
	private Intent mIntent = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the handler's list drops this activity when
		// it is destroyed.
		ActivityHandler.getInstance().addActivity(this);
		SLog.e("onCreate DeepLinkActivity");
		setFinishOnTouchOutside(false);
		mIntent = getIntent();
		mAction = mIntent.getAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityHandler.getInstance().removeActivity(this);
	}

	/**
	 * Returns null when the intent carries no extras at all; a missing key also yields null from
	 * Bundle.getString.
	 */
	private String getPackageNameFromBundle() {
		Bundle intent_bundle = this.getIntent().getExtras();
		if (intent_bundle != null) {
			String packageName = intent_bundle.getString("packageName");
			return packageName;
		}
		return null;
	}

	private String getGameNameFromBundle(){
		Bundle intent_bundle = this.getIntent().getExtras();
		if (intent_bundle != null) {
			String gameTitle = intent_bundle.getString("gameName");
			return gameTitle;
		}
		return null;
	}

	private String getFileNameFromBundle() {
		Bundle intent_bundle = this.getIntent().getExtras();
		if (intent_bundle != null) {
			String filename = intent_bundle.getString("filename");
			return filename;
		}
		return null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SLog.e("onResume DeepLinkActivity  mAction ::  "+mAction);

		// compareTo(...) == 0 is an exact, case-sensitive match, like equals on a non-null string.
		if(mAction != null && mAction.compareTo(Intent.ACTION_VIEW) == 0)
		{
			Uri data = mIntent.getData();
			if(data.getScheme().compareTo("gamecast") == 0)
				sendDeepLink(data);
		}
		else
		{
			finish();
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animation resources turn off the exit transition, so the activity closes without a
		// visible animation.
		overridePendingTransition(0, 0);
	}

	private boolean preCheckDataLink(Uri data) {
		return true;
	}

	private void sendDeepLink(Uri data){
		SLog.d("sendDeepLink DeepLinkActivity");
		if(preCheckDataLink(data)) {
			// Paths are matched exactly, so "/home/" or "/Home" hit no branch; an unmatched path
			// still runs the version check and finishes.
			if (data.getPath().compareTo("/home") == 0) {
				Redirector.sendHomePage(this);
			}
			if (data.getPath().compareTo("/setting") == 0) {
				// Home is opened before settings, so the settings page is launched after home.
				Redirector.sendHomePage(this);
				Redirector.sendSettingPage(this);
			}
			if (data.getPath().compareTo("/recorded") == 0) {
				String package_name = getPackageNameFromBundle();
				String game_title = getGameNameFromBundle();
				SLog.d("DEEP_RECORDED DeepLinkActivity" + package_name + " " + game_title);
				Redirector.sendRecordedPage(this, package_name, game_title);
			}
			if(data.getPath().compareTo("/youtube_upload") == 0){
				Redirector.sendYouTubeUploadPage(this, getFileNameFromBundle());
			}
			// The check is only started here and completes after finish(); its callbacks still
			// hold this activity.
			performVersionCheck();
			finish();
		}
	}

	private void performVersionCheck() {
		final String deviceModel = DeviceInfo.getModelName();
		final String packageName = getPackageName();

		// Stays empty if the package lookup throws, and that empty value is what needUpdate
		// receives.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(packageName,0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Copied into a final local so the anonymous callback can capture it.
		final String finalVersionName = versionName;

		SLog.i("MILO::deviceModel = "+deviceModel+"/packageName = "+packageName+"/versionName = "+versionName);

		final DeepLinkActivity activity = this;
		DDBManager.Callback<List<DDBUpdate>> updateCheckCallback = new DDBManager.Callback<List<DDBUpdate>>() {
			@Override
			public void onSuccess(List<DDBUpdate> result) {
				SLog.i("MILO::"+getLocalClassName()+"::onSuccess::"+result);
				// Stops at the first entry that reports an update is needed, so the popup is shown
				// at most once per result.
				for (DDBUpdate updateInfo : result) {
					if (updateInfo.needUpdate(finalVersionName)) {
						SLog.i("MILO::YOU HAVE TO UPDATE THIS APPLICATION TO CONTINUE");
						UpdatePopup.show(activity);
						break;
					}
				}
			}
			@Override
			public void onFail(Throwable exception) {
				SLog.i("MILO::"+getLocalClassName()+"::onFail::"+exception);
				// A failed lookup shows a short toast and finishes the activity.
				Toaster.makeText(activity,"Network Error",Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		};

		Runnable runVersionCheck = new Runnable() {
			@Override
			public void run() {
				SLog.i("MILO:: NORMAL VERSION CHECK ...");
				DDBManager.getUpdateInfo(deviceModel, packageName, updateCheckCallback);
			}
		};


		// DefaultDeferredManager.when(Runnable) submits the runnable to the manager's executor, so
		// the network request runs off the calling thread and onResume does not wait for it.
		new DefaultDeferredManager().when(runVersionCheck);
	}

}
