/*
 * Base activity for the video and game list screens, holding the shared action bar, options menu
 * and selection actions. On creation it registers with ActivityHandler, sets the Calligraphy
 * default font, keeps the support action bar in a static field and listens for an
 * "update_canceled" broadcast that closes it. Menu items act on checked videos through
 * VideolistAdapter's static accessors and on the fragment tagged "LIST_TAG_" + ALL_VIDEOS_BY_TIME.
 * changeActionbarMenuSetting swaps the custom action bar view for a selection mode, and setNowMenu
 * shows the matching menu groups. onCreateOptionsMenu must run first, since both return without
 * change while nowMenu is null.
 */
package com.sec.game.gamecastglobal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.GameVideoListAdapter;
import com.sec.game.gamecast.common.controller.exception.DuplicatedFileNameException;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.view.activity.TrimVideoActivity;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.SettingActivity;
import com.sec.game.gamecastglobal.data.VideolistAdapter;
import com.sec.game.gamecastglobal.fragment.VideoholderFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Abstract base that concrete list activities extend; it keeps the menu, selection mode and
 * activity kind as instance state, and the action bar as static state.
 */
public abstract class CommonActivity extends ActionBarActivity {
	/**
	 * GAMELIST_ACTIVITY hides the Up arrow in default mode, and setNowMenu(-1) then shows the
	 * in-gamelist group and sets the app title; any other value shows the Up arrow.
	 */
	public enum ACTIVITY_MENU_MODE { GAMELIST_ACTIVITY, VIDEOLIST_ACTIVITY, DEFAULT }
	/**
	 * getCurrentActionBarModeInteger maps these to 2, 1, 0 and -1, the same values
	 * changeActionbarMenuSetting passes to setNowMenu for each mode.
	 */
	public enum ACTIONBAR_MENU_MODE { VIDEO_SELECT_SINGLE_CHOICE, VIDEO_SELECT_MULTI_CHOICE, VIDEO_SELECT_NO_CHOICE, DEFAULT }
	static final String TAG = "bcy";
	/**
	 * While false, every lifecycle Log.d call below is skipped.
	 */
	boolean isDebug = false;
	
	/**
	 * Static, so one reference is shared by all instances: each onCreate and each
	 * changeActionbarMenuSetting overwrite it, and it stays null until the first onCreate.
	 */
	static ActionBar actionBar = null;
	/**
	 * Null until changeActionbarMenuSetting runs or a delete sets NO_CHOICE;
	 * getCurrentActionBarModeInteger needs it set, because a switch on a null enum throws
	 * NullPointerException.
	 */
	ACTIONBAR_MENU_MODE currentActionBarMode = null;
	ACTIVITY_MENU_MODE currentActivityMode = ACTIVITY_MENU_MODE.DEFAULT;	
	/**
	 * Captured in onCreateOptionsMenu; every later visibility change goes through this reference.
	 */
	Menu nowMenu;
	/**
	 * Tag that the view-by-time and view-by-game handlers use to find the current fragment; when
	 * null, those handlers only save preferences and send analytics.
	 */
	String currentFRAGMENT_TAG = null;
	/** Registered in onCreate; null once it has unregistered itself. */
	private BroadcastReceiver updateCanceledReceiver;
	
	/**
	 * 공통 엑션바 객체를 리턴하는 함수
	 * @return 현재 활성화 되어있는 엑션바 객체
	 */
	@Nullable
	public static ActionBar getMainActionBar() { return actionBar; }	
	
	public ACTIONBAR_MENU_MODE getCurrentActionBarMode() { return currentActionBarMode;	}
	/**
	 * 현재 엑티비티의 종류(게임리스트, 비디오리스트, 기타)를 설정하는 함수
	 * @param _currentActivityMode 설정할 현재 엑티비티 종류
	 * @param _currentFRAGMENT_TAG 현재 프래그먼트 TAG
	 */
	public void setCurrentActivityMode(ACTIVITY_MENU_MODE _currentActivityMode, String _currentFRAGMENT_TAG) {
		// Assigning these has no immediate UI effect; currentActivityMode is read the next time
		// the default action bar mode is applied.
		currentActivityMode = _currentActivityMode;
		currentFRAGMENT_TAG = _currentFRAGMENT_TAG;
	}
	public ACTIVITY_MENU_MODE getCurrentActivityMode() { return currentActivityMode; }
	
	@Override	
	public void onConfigurationChanged(Configuration newConfig) {
		if (isDebug) Log.d( TAG, getClass( ).getSimpleName( )+":onConfigurationChanged" );
		super.onConfigurationChanged( newConfig );
		// Any configuration change delivered here closes this activity and restarts the recorder
		// through CommonUtil with the base context, instead of re-laying out in place.
		finish();
		CommonUtil.restartGameRecorder(getBaseContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDebug) Log.d( TAG, getClass( ).getSimpleName( )+":onCreate" );
		super.onCreate(savedInstanceState);
		// Pairs with removeActivity in onDestroy, so ActivityHandler tracks only live instances.
		ActivityHandler.getInstance().addActivity(this);	
		
		// Sets the process-wide Calligraphy default font, which takes effect through the context
		// wrapper installed in attachBaseContext; it is re-initialised on each onCreate.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
			.setDefaultFontPath("fonts/Roboto-Regular.ttf")
			.setFontAttrId(R.attr.fontPath)
			.build());
		setContentView(R.layout.activity_main);

		// Zero elevation drops the bar's shadow, and enabling the home button lets its taps reach
		// onOptionsItemSelected as android.R.id.home.
		actionBar = getSupportActionBar();
		actionBar.setElevation(0);
		actionBar.setHomeButtonEnabled(true);

		// Final copy so the anonymous receiver can finish this activity.
		final CommonActivity activity = this;
		// The receiver unregisters itself on the first "update_canceled" broadcast, so it fires at
		// most once and then closes this activity; onDestroy unregisters it if none came.
		registerReceiver(updateCanceledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SLog.e("ALDO::UPDATE_CANCELED!!!!");
				unregisterReceiver(this);
				updateCanceledReceiver = null;
				activity.finish();
			}
		}, new IntentFilter("update_canceled"));
	}	
	
	@Override
    protected void onResume() {		
    	if (isDebug) Log.d( TAG, getClass( ).getSimpleName( )+":onResume" );	
    	super.onResume();
    }
	
	@Override
	protected void onPause() {
		if (isDebug) Log.d( TAG, getClass( ).getSimpleName( )+":onPause" );
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (isDebug) Log.d( TAG, getClass( ).getSimpleName( )+":onDestroy" );
		super.onDestroy();
		// The field is null after the receiver has unregistered itself, and unregistering a
		// receiver twice throws IllegalArgumentException, so this check keeps teardown to a single
		// unregister.
		if (updateCanceledReceiver != null) {
			unregisterReceiver(updateCanceledReceiver);
		}
		ActivityHandler.getInstance( ).removeActivity( this );
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets views inflated by this activity take the fontPath
		// attribute and the default font.
		super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here; the menu is only kept for changeActionbarMenuSetting and
		// setNowMenu, and returning true lets it be shown.
		nowMenu = menu;
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		

		switch (id) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home: {
			// Goes up to the parent when the manifest declares one; otherwise the activity just
			// closes.
			if ( NavUtils.getParentActivityIntent( this ) != null ) 
				NavUtils.navigateUpFromSameTask( this );
			else
				finish();
			return true;
		}
		case R.id.action_settings: {
			// Opens settings with a fade transition, then records the click with Google Analytics
			// and Tapjoy.
			startActivity( new Intent( this, SettingActivity.class ) );
			overridePendingTransition( R.anim.abc_fade_in, R.anim.abc_fade_out );
			GoogleAnalyticsManager.getInstance( getApplicationContext() ).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_HOME_MENU, Analytics.VALUE_ANALY_EVENT_CLICK, "SETTING");
			TapjoyManager.getInstance(getApplicationContext()).sendClickMoreSetting();
			return true;
		}
		case R.id.action_more: {
			// Only records the click; the item's submenu holds the actions that setNowMenu shows
			// or hides.
			GoogleAnalyticsManager.getInstance( getApplicationContext() ).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_HOME_MENU, Analytics.VALUE_ANALY_EVENT_CLICK, "MORE 버튼");
			TapjoyManager.getInstance(getApplicationContext()).sendClickMore();
			return true;
		}
		case R.id.action_viewbytime: {
			// Saves the by-time view choice and resets the saved checkbox flag and action bar
			// mode; -1 is the DEFAULT value in getCurrentActionBarModeInteger's mapping.
			CommonUtil.putSharedPreferenceString(this, "gamelist_current", "gamelist_by_time");
			CommonUtil.putSharedPreferenceBoolean(this, "gamelist_checkbox_available", false );
			CommonUtil.putSharedPreferenceInt( this, "gamelist_actionbar_mode", -1 );			
			Fragment fTime = getSupportFragmentManager().findFragmentByTag( currentFRAGMENT_TAG );
			// The fragment's host activity is cast to GamelistActivity, so this branch needs that
			// host; otherwise the cast throws ClassCastException.
			if (currentFRAGMENT_TAG != null && fTime != null){
				((GamelistActivity)fTime.getActivity()).replaceFragment( Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME );
			}
			GoogleAnalyticsManager.getInstance( getApplicationContext() ).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_HOME_MENU, Analytics.VALUE_ANALY_EVENT_CLICK, "VIEW BY DATE");
			TapjoyManager.getInstance(getApplicationContext()).sendClickViewByDate();
			return true;
		}
		case R.id.action_viewbygame: {
			CommonUtil.putSharedPreferenceString(this, "gamelist_current", "gamelist_by_game");			
			Fragment f = getSupportFragmentManager( ).findFragmentByTag( currentFRAGMENT_TAG );
			if (currentFRAGMENT_TAG != null && f != null){
				// The bar goes back to DEFAULT and the package filter is set to GAMELIST_ALL
				// before the by-game fragment replaces the current one.
				changeActionbarMenuSetting( CommonActivity.ACTIONBAR_MENU_MODE.DEFAULT, null);				
				CommonUtil.putSharedPreferenceString( this, "game_list_view_new_package", Define.GAMELIST_ALL );				
				((GamelistActivity)f.getActivity()).replaceFragment( Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_GAMES );
			}				
			GoogleAnalyticsManager.getInstance( getApplicationContext() ).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_HOME_MENU, Analytics.VALUE_ANALY_EVENT_CLICK, "VIEW BY GAME");
			TapjoyManager.getInstance(getApplicationContext()).sendClickViewByGame();
			return true;
		}
		case R.id.action_delete: {
			// Confirmation dialog: the first button only dismisses, the second deletes the checked
			// items.
			final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE1);
			View.OnClickListener btn1Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cDialog.dismiss();
				}
			};
			View.OnClickListener btn2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter comes from this activity's VideoholderFragment. result is the
					// number of items deleted, and the list is refreshed only when at least one
					// item was deleted.
					VideolistAdapter vAdap = (VideolistAdapter) ((VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME )).view.getAdapter();
					int result = 0, originCnt = 0;
					if (vAdap != null){
						originCnt = vAdap.getItemCount();
						result = vAdap.deleteCheckedItem();
					}
					cDialog.dismiss();
					if (result > 0){
						VideoholderFragment vFragment = (VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME );
						SLog.d( "mirolk", "Orign :"+originCnt+", Deleted :"+result +" , vFragment :"+vFragment );
						if (vFragment != null){
							CommonUtil.putSharedPreferenceString(vFragment.getActivity(), "game_list_view_new_package", Define.GAMELIST_DELETE);
							// Set directly rather than through changeActionbarMenuSetting;
							// refreshListAfterDelete then rebuilds the list with the
							// GAMELIST_DELETE filter saved above.
							currentActionBarMode = ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE;
							vFragment.refreshListAfterDelete();							
						}						
					}else{
						SLog.d( "mirolk","Check box not available!" );
					}
				}
			};			
			TextView tv = ((TextView)getSupportActionBar().getCustomView().findViewById( R.id.tv_actionbar_custom_title ) );
			// The count comes from the custom title, which the selection code sets to the number
			// of checked items, so it must hold digits or parseInt throws NumberFormatException.
			// For example, "3" selects the plural message with 3, and "1" the singular message
			// with -1.
			int cnt = Integer.parseInt(String.valueOf( tv.getText() ));
			if (cnt > 1){
				cDialog.setContentCASE1( R.string.MIDS_GC_HEADER_DELETE, R.string.MIDS_GC_POP_PD_VIDEOS_WILL_BE_DELETED, cnt );
			}else{				
				cDialog.setContentCASE1( R.string.MIDS_GC_HEADER_DELETE, R.string.MIDS_GC_POP_THE_SELECTED_VIDEO_WILL_BE_DELETED, -1 );
			}
			cDialog.addCustomListener( btn1Listener, btn2Listener );
			cDialog.show( getFragmentManager(), "" );

			return true;
		}
		case R.id.action_select: {
			// Clears the check boxes and enters NO_CHOICE, which ignores the "0" message and shows
			// the select-videos title; nothing changes for an empty list, and the result comes
			// from super rather than true.
			VideolistAdapter vAdap = (VideolistAdapter) ((VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME )).view.getAdapter();
			if (vAdap.getItemCount() > 0){
				vAdap.initBoxStatus();	
				changeActionbarMenuSetting( ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE, "0" );
			}
			return super.onOptionsItemSelected( item );
		}
		case R.id.action_trim: {	
			VideoholderFragment vFragment = (VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME );
			
			// With no checked item the tap is consumed and nothing happens.
			GameVideoListAdapter.GameVideo trimGv = VideolistAdapter.getCheckedItem();
			if (trimGv == null) return true;
			if (vFragment != null){
				// Saves the video's package as the list filter and clears its new flag in memory
				// and in the database before both refreshes, so the list is up to date when the
				// trim screen opens.
				CommonUtil.putSharedPreferenceString(vFragment.getActivity(), "game_list_view_new_package", trimGv.getGamePackageName());				
				trimGv.setIsNew( 0 );		
				GameCastDBManager.getInstance().updateIsNew( vFragment.getActivity(), trimGv.getFileName(), 0 );
				vFragment.refreshList();
				VideoholderFragment vHolder = (VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME );
				if( vHolder != null ) vHolder.refreshListBeforeTrim();
				Intent trimIntent = new Intent( vFragment.getActivity(), TrimVideoActivity.class );
				// "filename" carries the video source path and "filename_trim" the game title.
				trimIntent.putExtra( "filename", trimGv.getVideoSrc() );
				trimIntent.putExtra( "filename_trim", trimGv.getGameTitle() );
				vFragment.getActivity().startActivity( trimIntent );
			}
			return true;
		}
		case R.id.acting_rename: {
			final GamecastDialogFragment renameDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE6);
			// Not cancelable, so only the two buttons or the key listener below can close the
			// dialog.
			renameDialog.setCancelable( false );
			final GameVideoListAdapter.GameVideo renameGv = VideolistAdapter.getCheckedItem();
			if (renameGv == null) return true;
			renameDialog.setContentCASE6( R.string.MIDS_GC_OPT_RENAME, renameGv.getFileName() );	
			View.OnClickListener renameBtn1Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					renameDialog.dismiss();
				}
			};
			View.OnClickListener renameBtn2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					// Concatenating with an empty string turns whatever getCurrentValue returns
					// into a String.
					String newFileName = "" + GamecastDialogFragment.getCurrentValue( v, GamecastDialogFragment.POPUP_CASE.POPUP_CASE6 );
					try {										
						// The dialog is dismissed only after a successful rename. A duplicate name
						// shows a toast and leaves the dialog open for editing, and any other
						// exception shows its text.
						VideolistAdapter.getmAdap().renameFileName(renameGv.getFileName(),  newFileName);	
						VideoholderFragment vHolder = (VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME );
						if( vHolder != null ) vHolder.refreshListAfterRename();
						renameDialog.dismiss();
					} catch (DuplicatedFileNameException e ){						
						Toaster.makeText( v.getContext(), R.string.MIDS_GC_TPOP_FILE_NAME_ALREADY_IN_USE, Toast.LENGTH_SHORT ).show();
					}catch ( Exception e ) {
						Toaster.makeText( v.getContext(), e.toString(), Toast.LENGTH_SHORT ).show();
					}
				}
			};
			renameDialog.setButtonString(DialogInterface.BUTTON_POSITIVE,  R.string.MIDS_GC_OPT_RENAME);
			renameDialog.addCustomListener( renameBtn1Listener, renameBtn2Listener );
			// Because the dialog is not cancelable, this listener closes it on the back key and
			// reports that key as handled.
			renameDialog.addCustomKeyListener( new DialogInterface.OnKeyListener() { @Override	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { boolean ret = false; if (keyCode == KeyEvent.KEYCODE_BACK) {renameDialog.dismiss(); ret = true;} return ret;	}} );
			renameDialog.setEditTextChangeFilter( true );
			renameDialog.show( getFragmentManager(), "" );
			return true;
		}
		case R.id.action_export: {
			// true makes runSaveToGallery export every checked item rather than one given video.
			runSaveToGallery(true, null);
			return true;
		}
		case R.id.action_details: {					
			GamecastDialogFragment detailsDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE11);
			// Zero checked items does nothing. Two or more show the count and total size: for 2
			// items the first field is "2" and the second is their summed bytes formatted by
			// getSizeFromByte with " MB" appended.
			int checkItemsCnt = VideolistAdapter.countCheckedItems();
			if (checkItemsCnt == 0) return true;
			if (checkItemsCnt > 1){
				long totalSize = 0;
				for( GameVideoListAdapter.GameVideo gv : VideolistAdapter.getItems() ) {
					if (gv.isCheckedYn()) totalSize += gv.getFileSize();
				}
				detailsDialog.setContentCASE11( R.string.MIDS_GC_OPT_DETAILS, 
						new GamecastDialogFragment.DetailData(String.valueOf(checkItemsCnt) , " "+CommonUtil.getSizeFromByte( totalSize, false )+" MB" ));
			}else{				
				GameVideoListAdapter.GameVideo gvItem = VideolistAdapter.getCheckedItem();
				if (gvItem == null) return true;
				String fileName = gvItem.getFileName();
				// Drops a trailing ".mp4" from the shown name, so "clip.mp4" displays as "clip";
				// other names are shown unchanged.
				if (fileName != null && fileName.endsWith(".mp4")){
					fileName = fileName.substring( 0, fileName.length()-4 );
				}
				detailsDialog.setContentCASE11( R.string.MIDS_GC_OPT_DETAILS, 
						new GamecastDialogFragment.DetailData(" "+fileName , 
								" "+CommonUtil.getDateTimeFormatDateStringEx( gvItem.getCreatedDateTime()+"" ), 
								" "+CommonUtil.getSizeFromByte( gvItem.getFileSize(), false )+" MB",
								" "+gvItem.getVideoWidth() +" x " +gvItem.getVideoHeight() ,
								" "+CommonUtil.changeTimeIntToString( gvItem.getVideoPlayTime(), ":"), 
								" "+gvItem.getVideoSrc() ));
			}
			// A single OK button in custom mode with null listeners, so the dialog only shows
			// information.
			detailsDialog.setButtonString(R.string.MIDS_GC_BUTTON_OK,  DialogInterface.BUTTON_POSITIVE);
			detailsDialog.setButtonCustomMode( true );
			detailsDialog.addCustomListener( null, null );
			detailsDialog.show( getFragmentManager(), "" );
			return true;
		}
		// Unknown items go to the framework, which subclasses or fragments may handle.
		default: return super.onOptionsItemSelected( item );
		}
	}
	
	/**
	 * 외부저장소로 저장하는 함수. 
	 * @param isRunOnActionbar 엑션바에서 수행하면 true, 엑션바에서 수행하지 않으면 false
	 * @param _currentGv 엑션바에서 수행하지 않을 시 현재 게임비디오 객체
	 */
	public void runSaveToGallery(boolean isRunOnActionbar, GameVideoListAdapter.GameVideo _currentGv ){
		// Builds a progress list of the videos to save, sums their sizes and compares the sum with
		// free external storage. For example, checked files of 300 and 400 bytes against 500 free
		// give 700 > 500, so only a toast appears; the dialog is shown only when the sum fits.
		// With isRunOnActionbar false, _currentGv must be non-null.
		final GamecastDialogFragment exportDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE7);		
		exportDialog.setContentCASE7( R.string.MIDS_GC_OPT_SAVE_TO_GALLERY, R.string.MIDS_GC_BODY_SAVING_ING_ABB );
		// Cleared first so entries from a previous export are not reused.
		exportDialog.clearProgressData();
		long space, fileSize = 0;
		if (isRunOnActionbar){
			for( GameVideoListAdapter.GameVideo gv : VideolistAdapter.getItems() ) {
				if (gv.isCheckedYn()){
					exportDialog.setProgressData( gv.getFileName(), gv.getFileSize(), gv.getGamePackageName(), gv.getGameTitle() );
					fileSize += gv.getFileSize();	
				}				
			}	
		}else{
			exportDialog.setProgressData( _currentGv.getFileName(), _currentGv.getFileSize(), _currentGv.getGamePackageName(), _currentGv.getGameTitle() );
			fileSize = _currentGv.getFileSize();
		}
		space = DeviceUtil.getExternalStorageAvailableSpace();
		
		View.OnClickListener exportBtn1Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// Cancel stops the running save before dismissing, and setCancelable(false) leaves
				// this button as the only way out.
				exportDialog.cancelTask();
				exportDialog.dismiss();
			}
		};		
		exportDialog.setCancelable( false );
		exportDialog.addCustomListener( exportBtn1Listener, null );
		exportDialog.setRunOnOptionmenu(isRunOnActionbar);
		
		if (fileSize > space){
			Toaster.makeText( getApplicationContext(), getResources().getString( R.string.MIDS_GC_TPOP_NOT_ENOUGH_DEVICE_MEMORY_TO_SAVE_VIDEO ), Toast.LENGTH_SHORT).show();
		}else{
			exportDialog.show( getFragmentManager(), "" );			
		}
	}

	/**
	 * Inflates a fresh custom view each call and wires its title and select-all checkbox. For the
	 * three selection modes it shows the custom view with zero insets and hides the Up arrow,
	 * while DEFAULT attaches the view with a 16dp inset but hides it. It then calls setNowMenu
	 * with 2, 1, 0 or -1 and onPrepareOptionsMenu.
	 */
	public void changeActionbarMenuSetting(ACTIONBAR_MENU_MODE _mode, String _message) {
		if (nowMenu == null) return;

		View customView = getLayoutInflater().inflate(R.layout.actionbar_custom_count, null);
		TextView customTitle = null;
		final CheckBox customAllCheckBox = (CheckBox) customView.findViewById(R.id.cb_cntall);

		actionBar = this.getSupportActionBar();

		switch (_mode) {
			case VIDEO_SELECT_MULTI_CHOICE: {
				currentActionBarMode = ACTIONBAR_MENU_MODE.VIDEO_SELECT_MULTI_CHOICE;
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(false);

				customTitle = (TextView) customView.findViewById(R.id.tv_actionbar_custom_title);
				// In multi and single choice the title shows the caller's message, which the
				// delete handler later parses as the checked count.
				customTitle.setText(_message);

				actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				Toolbar parent = (Toolbar) customView.getParent();
				// The parent is present only after setCustomView; zero insets let the custom view
				// fill the bar's width.
				if (parent != null) parent.setContentInsetsAbsolute(0, 0);
				setNowMenu(2);
			} break;
			case VIDEO_SELECT_SINGLE_CHOICE: {
				currentActionBarMode = ACTIONBAR_MENU_MODE.VIDEO_SELECT_SINGLE_CHOICE;
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(false);

				customTitle = (TextView) customView.findViewById(R.id.tv_actionbar_custom_title);
				customTitle.setText(_message);

				actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				Toolbar parent = (Toolbar) customView.getParent();
				if (parent != null) parent.setContentInsetsAbsolute(0, 0);
				setNowMenu(1);
			} break;
			case VIDEO_SELECT_NO_CHOICE: {
				currentActionBarMode = ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE;
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(false);

				customTitle = (TextView) customView.findViewById(R.id.tv_actionbar_custom_title);
				// In NO_CHOICE the message is ignored and the fixed select-videos string is shown.
				customTitle.setText(getResources().getString(R.string.MIDS_GC_OPT_SELECT_VIDEOS));

				actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				Toolbar parent = (Toolbar) customView.getParent();
				if (parent != null) parent.setContentInsetsAbsolute(0, 0);
				setNowMenu(0);
			} break;
			// DEFAULT falls through into default, so both run the same reset.
			case DEFAULT: ;default: {										
				actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				Toolbar parent = (Toolbar) customView.getParent();
				if (parent != null) parent.setContentInsetsAbsolute(CommonUiUtil.getDpToPix(this, 16.0), 0);
				currentActionBarMode = ACTIONBAR_MENU_MODE.DEFAULT;
				actionBar.setDisplayShowCustomEnabled(false);
				// The game list is the top screen, so it alone gets no Up arrow.
				if (ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY.equals(currentActivityMode))
					actionBar.setDisplayHomeAsUpEnabled(false);
				else
					actionBar.setDisplayHomeAsUpEnabled(true);
				setNowMenu(-1);
			} break;
		}
		FrameLayout checkBoxFrame = (FrameLayout) customView.findViewById(R.id.all_framelayout);
		if (checkBoxFrame != null) {
			// When hasLollipop_MR() is false, an empty click listener makes the frame clickable,
			// so it consumes and keeps receiving the touch sequence it forwards below.
			if (!DeviceUtil.hasLollipop_MR()) {
				checkBoxFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			// Forward touches on the frame to the select-all checkbox
			checkBoxFrame.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Forwards the same event to the checkbox so touches anywhere on the frame
					// toggle it; returning false lets the frame's own handling continue.
					if (customAllCheckBox != null) customAllCheckBox.dispatchTouchEvent(event);
					return false;
				}
			});
		}
		// Final copy for the listener; it stays null when the bar was built in DEFAULT mode.
		final TextView customTitle2 = customTitle;

		if (customAllCheckBox != null) {
			customAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Plays a click only when unchecking.
					if (!isChecked)
						buttonView.playSoundEffect(SoundEffectConstants.CLICK);

					// Sets every item to the new state, redraws the by-time list and recounts.
					// Zero rebuilds the bar as NO_CHOICE; otherwise the title shows the count, for
					// example "5", and setNowMenu(5) shows the multi-choice groups.
					for (GameVideoListAdapter.GameVideo item : VideolistAdapter.getItems()) {
						item.setCheckedYn(isChecked);
					}
					((VideoholderFragment) getSupportFragmentManager().findFragmentByTag( "LIST_TAG_" + Define.LIST_FRAGMENTS.ALL_VIDEOS_BY_TIME )).view.getAdapter().notifyDataSetChanged();
					int cnt = VideolistAdapter.countCheckedItems();
					if (cnt == 0) {
						changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE, "");
					} else {
						customTitle2.setText(cnt + "");
						setNowMenu(cnt);
					}
				}
			});
		}

		// Called directly so the visibility changes apply to the menu now.
		onPrepareOptionsMenu(nowMenu);
	}

	/**
	 * Maps a count to menu group visibility: -1 is the default browse menu, 0 hides everything, 1
	 * shows the common and single-choice groups, and any other value shows the common groups
	 * without the single-choice ones. It returns early without a menu or a submenu under
	 * action_more.
	 */
	private void setNowMenu(int _cnt){
		if( nowMenu == null ) return;

		final MenuItem moreMenu = nowMenu.findItem( R.id.action_more );
		if( moreMenu == null || moreMenu.getSubMenu() == null ) return;

		switch( _cnt ){
			case -1:
				nowMenu.setGroupVisible( R.id.groupmenu_video_common_always, false );
				moreMenu.setVisible( true );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common1, true );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common2, true );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common_choice, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_single_choice, false );

				if (ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY.equals(currentActivityMode)) {
					moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_in_gamelist, true );
					// The app title is set only in the game list.
					actionBar.setTitle( getResources().getString( R.string.mss_game_recorder_plus ) );
				} else
					moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_in_gamelist, false );
				break;
			case 0:
				nowMenu.setGroupVisible( R.id.groupmenu_video_common_always, false );
				moreMenu.setVisible( false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common1, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common2, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common_choice, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_single_choice, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_in_gamelist, false );
				break;
			case 1:
				nowMenu.setGroupVisible( R.id.groupmenu_video_common_always, true );
				moreMenu.setVisible( true );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common1, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common2, false );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_common_choice, true );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_single_choice, true );
				moreMenu.getSubMenu().setGroupVisible( R.id.groupmenu_video_in_gamelist, false );
				break;
			default:
				nowMenu.setGroupVisible( R.id.groupmenu_video_common_always, true );
				moreMenu.setVisible( true );
				moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_common1, false);
				moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_common2, false);
				moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_common_choice, true);
				moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_single_choice, false);
				moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_in_gamelist, false);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back closes the activity at once, without going through the
		// default back handling.
		finish();
	}

	public int getCurrentActionBarModeInteger() {
		int modeInt;
		// Reverse of the mapping changeActionbarMenuSetting passes to setNowMenu;
		// getCurrentActionBarMode must not return null here.
		switch (getCurrentActionBarMode()) {
			case VIDEO_SELECT_MULTI_CHOICE: { modeInt = 2; break; }
			case VIDEO_SELECT_SINGLE_CHOICE: { modeInt = 1; break; }
			case VIDEO_SELECT_NO_CHOICE: { modeInt = 0; break; }
			default: { modeInt = -1; break; }
		}
		return modeInt;
	}
}
