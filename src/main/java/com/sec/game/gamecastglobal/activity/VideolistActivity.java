/*
 * Hosts the list of recorded videos in a single VideoholderFragment, added under the tag
 * "LIST_TAG_" plus ALL_VIDEOS_BY_TIME. Back presses are looked up by that same tag and handed to
 * the fragment. onCreate also clears the phone-call-on-pause flag and sets a shared preference
 * asking the list view to reload.
 */
package com.sec.game.gamecastglobal.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.fragment.VideoholderFragment;

public class VideolistActivity extends CommonActivity {

	VideoholderFragment videoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is cleared before super.onCreate, so it is already false when base-class setup
		// runs.
		SettingData.setPhoneCalledOnPauseAtVideoList(getBaseContext(), false);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_videolist);
		// A null window background skips drawing a layer that the layout covers anyway.
		getWindow().setBackgroundDrawable(null);

		// After recreation the fragment manager restores the tagged fragment itself, so adding one
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			videoFragment = new VideoholderFragment();
			videoFragment.setArguments(getIntent().getExtras());
			// This tag must match the one used in onBackPressed. commitAllowingStateLoss avoids an
			// exception if state has already been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, videoFragment,"LIST_TAG_"+ Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME).commitAllowingStateLoss();
		}
		// This is set on every create, including recreation.
		CommonUtil.putSharedPreferenceBoolean(this, "game_video_list_view_reload", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SLog.d("devlog"," onCreateOptionsMenu , VIDEOLIST_ACTIVITY");
		// The menu mode is set before the base class builds the menu from it.
		super.setCurrentActivityMode(ACTIVITY_MENU_MODE.VIDEOLIST_ACTIVITY, null);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed(){
		// Back navigation is delegated to the list fragment
		Fragment f = getSupportFragmentManager().findFragmentByTag("LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME);
		// super.onBackPressed is never called, so the activity closes only if runBackPress does
		// it. With no tagged fragment, Back does nothing.
		if(f!=null){((VideoholderFragment)f).runBackPress();}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
