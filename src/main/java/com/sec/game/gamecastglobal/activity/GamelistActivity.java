/*
 * Hosts the recorded-video list and picks the fragment that fills its container from a stored view
 * preference and from whether games and videos exist. onCreate registers a RecordReceiver for the
 * recorded broadcast, sets startup preferences, builds the list and starts
 * AlwaysPlayAppDetectorService. After a recording, checkAfterRecord reloads at once if the
 * activity is in front; otherwise it sets needReload, which onResume consumes. replaceFragment
 * turns a LIST_FRAGMENTS value into a fragment: All_VIDEOS resolves to the by-games or by-time
 * list, and INSTALLED_GAMES opens as a dialog. FRAGMENT_TAG records the current list for back
 * handling and menu setup.
 */
package com.sec.game.gamecastglobal.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.controller.GameVideoListAdapter;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.floatingui.AlwaysPlayAppDetectorService;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.util.RecordReceiver;
import com.sec.game.gamecastglobal.fragment.GamelistFragment;
import com.sec.game.gamecastglobal.fragment.GamelistNoVideogameFragment;
import com.sec.game.gamecastglobal.fragment.GamelistNogameFragment;
import com.sec.game.gamecastglobal.fragment.InstalledGameListFragment;
import com.sec.game.gamecastglobal.fragment.VideoholderFragment;
import com.tapjoy.Tapjoy;

import java.util.List;

public class GamelistActivity extends CommonActivity {
	private static final String TAG = "MILO";
	/**
	 * Static, so it is shared by all instances and outlives one activity instance; written from
	 * the "gamelist_current" preference in replaceFragment and read by restoreViewtype.
	 */
	private static String CurrentViewType = null;
	/**
	 * Tag of the fragment last placed, formatted as "LIST_TAG_" plus the enum name, e.g.
	 * "LIST_TAG_ALL_VIDEOS_BY_TIME".
	 */
	String FRAGMENT_TAG ;
	Handler mHandler;
	/**
	 * Set when a recording finishes while the activity is not in front; onResume reloads and
	 * clears it.
	 */
	boolean needReload = false;
	/**
	 * True from onResume until onPause.
	 */
	boolean isInfront;
	RecordReceiver recordReceiver;
	IntentFilter intentFilter;
	private GamePackageManager mGamePackageManager;
	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that was
	 * never registered.
	 */
	private boolean mRegisteredReceiver = false;

	/**
	 * Builds the tag the same way replaceFragment does, so it finds the fragment placed for that
	 * index; commitAllowingStateLoss lets the removal run even after state has been saved.
	 */
	public void removeFragment(Define.LIST_FRAGMENTS index) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag("LIST_TAG_" + index);
		if (frag != null) {
			getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
		}
	}
	
	public GamePackageManager getmGamePackageManager() {
		    return mGamePackageManager;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SLog.d("qzt", " OnCreate");
		setContentView(R.layout.activity_gamelist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		initReceiver();
		registerReceiverWrapper();
		// Marks recording as allowed and clears any phone-call-at-pause flag left from an earlier
		// session.
		CommonUtil.putSharedPreferenceBoolean(getBaseContext(), "recordable", true);
		SettingData.setPhoneCalledOnPauseAtVideoList(getBaseContext(), false);
		mGamePackageManager = GamePackageManager.getInstance(getApplicationContext());
		
			// The package filter is reset to all games before the first list build.
			CommonUtil.putSharedPreferenceString(getApplicationContext(), "game_list_view_new_package", Define.GAMELIST_ALL);
		    refreshList();
		    startService( new Intent(getApplicationContext(),AlwaysPlayAppDetectorService.class));
	}
	
	private void initReceiver(){
		recordReceiver  = new RecordReceiver(this);
		// Only broadcasts with this action reach recordReceiver.
		intentFilter = new IntentFilter("com.sec.game.gamecast.broadcast.recorded");
		mRegisteredReceiver = false ;
	}

	protected void onPause() {
		super.onPause();
		// Records whether a call is active when the screen is paused; this is skipped when the
		// activity is finishing.
		if (!isFinishing()) {
			if (CommonUtil.isPhoneCalling(getApplicationContext()))
				SettingData.setPhoneCalledOnPauseAtVideoList(this, true);
			else
				SettingData.setPhoneCalledOnPauseAtVideoList(this, false);
		}
		isInfront = false;
	}
	
	private void unregisterReceiverWrapper() {
		if (recordReceiver != null) {
			if (mRegisteredReceiver) unregisterReceiver(recordReceiver);
		}
	}
	
	/**
	 * Any view type other than "gamelist_by_game", including null, selects the by-time tag.
	 */
	public void restoreViewtype(){
		if ("gamelist_by_game".equals(CurrentViewType)) {
			FRAGMENT_TAG = "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_GAMES;
		} else {
			FRAGMENT_TAG = "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, while the activity context is still valid.
		unregisterReceiverWrapper();
		super.onDestroy();
	}
	
	public void checkAfterRecord() {
		SLog.d("qzt", " checkAfterRecord");
		// A reload is deferred until onResume when the list is not visible.
		if (isInfront) {
			refreshList();
			needReload = false;
		} else {
			needReload = true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SLog.d("qzt", " onCreateOptionsMenu , GAMELIST_ACTIVITY");
		// Passes the current list tag so the shared menu setup can match the visible list.
		super.setCurrentActivityMode(ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY, FRAGMENT_TAG);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	public void onBackPressed() { // backkey 눌러졌을 경우
		// Only the two video-list tags can route back presses to a VideoholderFragment, which
		// handles back itself and re-enables its record button; for example, the by-games tag
		// usually holds a GamelistFragment, so back falls through to the default.
		if (("LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_GAMES).equals(FRAGMENT_TAG)
				|| ("LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME).equals(FRAGMENT_TAG)) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG); //VideoHolder Fragmt
			if (f instanceof VideoholderFragment) {
				((VideoholderFragment) f).runBackPress();
				((VideoholderFragment) f).enableLbRec(true);
			} else {
				super.onBackPressed();
			}
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGamePackageManager != null) {
			// Refreshes the game lists on every resume, so installs and removals made while away
			// are picked up.
			mGamePackageManager.refreshGameLists();
		}
		isInfront = true;
		if (needReload) {
			SLog.d("qzt", "onResume");
			refreshList();
			needReload = false;
		}
	}

	/**
	 * Synchronized, and sets the flag only after registerReceiver returns, so the flag is set only
	 * once registration has succeeded.
	 */
	private synchronized void registerReceiverWrapper() {
		registerReceiver(recordReceiver, intentFilter);
		mRegisteredReceiver = true;
	}
	
	public void replaceFragment(Define.LIST_FRAGMENTS index) {
		replaceFragment(index, null);
	}
	
	@SuppressWarnings("unchecked")
	public void replaceFragment(Define.LIST_FRAGMENTS index, List<GamePackageInfo> _packInfo) {
		Fragment newFragment = null;
		DialogFragment newDialogFragment = null;
		List<GamePackageInfo> packInfo = null;
		FRAGMENT_TAG = null;
		// Set before the switch; for All_VIDEOS the recursive call overwrites it with the resolved
		// tag, so "LIST_TAG_All_VIDEOS" is never left in place.
		FRAGMENT_TAG = "LIST_TAG_" + index;
		
		// Defaults to the by-time view when nothing is stored.
		CurrentViewType = CommonUtil.getSharedPreferenceString(this, "gamelist_current", "gamelist_by_time");
		
		switch (index) {
			case NO_VIDEO_INSTALLED_GAME:
				newFragment = new GamelistNoVideogameFragment();
				break;
			case INSTALLED_GAMES:
				// A missing manager or an empty installed list both lead to the no-game dialog.
				if (mGamePackageManager != null && mGamePackageManager.getInstalledGameList().size() != 0) {
					newDialogFragment = new InstalledGameListFragment();
				} else {
					newDialogFragment = new GamelistNogameFragment();
				}
	
				break;
			case All_VIDEOS:
				SLog.d("qzt", "All_VIDEOS");
				if ("gamelist_by_game".equals(CurrentViewType)) {
					CommonUtil.putSharedPreferenceString(getApplicationContext(), "game_list_view_new_package", Define.GAMELIST_ALL);
					replaceFragment(Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_GAMES, _packInfo);
				} else {
					replaceFragment(Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME, _packInfo);
				}
				// Returns because the recursive call has already placed the fragment; newFragment
				// is still null here.
				return;
			case ALL_VIDEOS_BY_GAMES:
				// Fetches the manager again and reads the installed list fresh, rather than using
				// the _packInfo argument.
				mGamePackageManager = GamePackageManager.getInstance(getApplicationContext());
				
				if (mGamePackageManager != null) {
					packInfo = mGamePackageManager.getInstalledGameList();
				}
	
				// The game grid is used only when the adapter's video check on the installed list
				// passes; otherwise the empty-state fragment is shown.
				if (new GameVideoListAdapter(getApplicationContext()).checkGameCountForVideos(packInfo)) {
					SLog.d("qzt", "HERE GAMELIST FRAGMENT");
					newFragment = new GamelistFragment();
					((GamelistFragment) newFragment).setGamePackageInfo(packInfo);
				} else {
					newFragment = new GamelistNoVideogameFragment();
				}
				break;
			case ALL_VIDEOS_BY_TIME:
				GameVideoListAdapter gvAdap = new GameVideoListAdapter(getApplicationContext());
				// With no videos at all, the empty-state fragment is used instead of the video
				// holder.
				if (gvAdap.getVideoList().size() == 0) { 
					newFragment = new GamelistNoVideogameFragment();
				} else {
					newFragment = new VideoholderFragment();
					Bundle args1 = new Bundle();
					// The holder is opened for all games, titled with the app name, and marked as
					// not coming from a deep link.
					args1.putString("packagename", Define.GAMELIST_ALL);
					args1.putString("gametitle", getString(R.string.mss_game_recorder_plus));
					args1.putBoolean("isdeeplink", false);
					newFragment.setArguments(args1);
					// Sets a preference flag so the video list is reloaded.
					CommonUtil.putSharedPreferenceBoolean(this, "game_video_list_view_reload", true);
				}
				break;
			default:
				break;
		}
	
		// INSTALLED_GAMES opens as a framework dialog; every other index replaces the support
		// fragment in R.id.container under FRAGMENT_TAG.
		if (index == Define.LIST_FRAGMENTS.INSTALLED_GAMES) {
			// The no-title style with the plain Theme gives the dialog a full-screen look.
			newDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
			newDialogFragment.show(getFragmentManager(), "");
		} else {
			// No transaction is committed when the activity is finishing.
			if (!this.isFinishing()) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, FRAGMENT_TAG).commitAllowingStateLoss();
			}
		}
	}

	public void refreshList() {
		refreshList(null);
	}


	public void refreshList(String _pkgName) {
		if (mGamePackageManager == null) {
			SLog.d("qzt", "mGamePackageManager:" + mGamePackageManager);
		} else {
			// Lists are built only when mGamePackageManager is set; otherwise the call only logs.
			List<GamePackageInfo> gamePackageList = mGamePackageManager.getInstalledGameList();
			GameVideoListAdapter gvAdap = new GameVideoListAdapter(getApplicationContext());
			SLog.d("qzt", " gvAdap.getVideoList().size() :" + gvAdap.getVideoList().size());

			// "pref_first_access_to_application" defaults to true, so a missing value takes the
			// first-access path, which resets the package filter after building the list.
			if (CommonUtil.getSharedPreferenceBoolean(this, "pref_first_access_to_application", true)) {
				replaceFragment(Define.LIST_FRAGMENTS.All_VIDEOS, gamePackageList);
				CommonUtil.putSharedPreferenceString(getApplicationContext(), "game_list_view_new_package", Define.GAMELIST_ALL);
			} else {
				// On later runs, any fragment tagged for INSTALLED_GAMES is removed first, so it
				// does not stay on top of the rebuilt list.
				removeFragment(Define.LIST_FRAGMENTS.INSTALLED_GAMES);
				replaceFragment(Define.LIST_FRAGMENTS.All_VIDEOS, gamePackageList);
			}
		}
	}
	
    /**
     * Message what 1 repeats the onCreate startup steps: manager, package filter, list build and
     * detector service. Any other what value only rebuilds the list. If the activity is finishing,
     * it stores GAMELIST_DELETE as the package filter instead.
     */
    class CompleteLoadPackageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                    case 1:
                        mGamePackageManager = GamePackageManager.getInstance(getApplicationContext());
                        CommonUtil.putSharedPreferenceString(getApplicationContext(), "game_list_view_new_package", Define.GAMELIST_ALL);
                        refreshList();
                        startService( new Intent(getApplicationContext(),AlwaysPlayAppDetectorService.class));
                        break;
                    default:
                        refreshList();
                        break;
                }
            } else {
                    CommonUtil.putSharedPreferenceString(getApplicationContext(), "game_list_view_new_package", Define.GAMELIST_DELETE);
            }
        }
    }

    //GoogleAnalytics
	@Override
	protected void onStart() {
		super.onStart();
		// Starting here is paired with stopping in onStop, so the SDK and analytics sessions track
		// the period when the activity is visible.
		Tapjoy.onActivityStart(this);	
		GoogleAnalyticsManager.getInstance(this).startGoogleTracking(this);
	}

	@Override
	protected void onStop() {
		// Both sessions are stopped before super.onStop, while the activity is still in a
		// stopped-but-valid state.
		Tapjoy.onActivityStop(this);
		GoogleAnalyticsManager.getInstance(this).stopGoogleTracking(this);
		super.onStop();
	}
}
