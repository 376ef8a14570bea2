/*
 * Settings screen for game recording. It reads each option from SettingData, shows it in switches,
 * text rows, a size seek bar and radio dialogs, and writes each user choice straight back through
 * SettingData. onCreate binds the views and wires show touches, mobile data, color compatibility,
 * bitrate and the help links. onResume reloads profile source, audio, resolution, quick recorder,
 * game booster, the YouTube account and the profile image each time the screen returns. Option
 * rows open GamecastDialogFragment dialogs through onClickMakeDialog, and each dialog's listener
 * calls back into the setters here, which store the value and refresh the row text. When bitrate
 * is on auto, its value is recomputed from the stored resolution whenever either one changes.
 */
package com.sec.game.gamecastglobal.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GoogleAccountManager;
import com.sec.game.gamecast.common.controller.utility.NetworkConfig;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonRoundIcon;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.DeviceInfo;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.common.utility.VersionUtil;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.util.ImageSelectorActivity;

/**
 * Relies on imgLoader, setImage, getImageFromGallery and getImageFromCamera, which are inherited
 * from ImageSelectorActivity, for all profile image loading and picking.
 */
public class SettingActivity extends ImageSelectorActivity {
	private FrameLayout 			mBtnProfileSource;
	private FrameLayout 			mBtnAudioSource;
	private FrameLayout 			mBtnResolution;
	private FrameLayout 			mBtnBitrate;
	private FrameLayout				mBtnFAQ;
	private FrameLayout				mBtnQNA;
	private FrameLayout 			mBtnVersionInfo;
	private FrameLayout 			mBtnYoutube;
	
	private ImageView				mProfileEdit;
	private FrameLayout				mProfileIconLayout;
	private TextView				mTextProfilesource;
	private TextView				mTextAudioSource;
	private TextView				mTextResolution;
	private TextView				mTextBitrate;
	private TextView				mTextVersionInfo;
	private TextView				mTextYoutube;
	
	private TextView				mTextGameBooster;
	private TextView				mTextQuickRecorder;
	private TextView				mTextShowTouches;
	private TextView				mTextColorCompatibility;
	private TextView				mTextYouTubeSigninout;
	private TextView				mProfile_size_text;
	
	private Switch					mSwitchQuickRecorder;
	private Switch					mSwitchGameBooster;
	private Switch					mSwitchShowTouches;
	private Switch					mSwitchMobileDataUse;
	private Switch					mSwitchColorCompatibility;
	private CommonRoundIcon		mProfileIcon;
	private SeekBar 			mBarProfileSize;
	private RelativeLayout      mSwitchQuickRecorderLayout;
	private RelativeLayout      mSwitchGameBoosterLayout;
	private RelativeLayout      mSwitchShowTouchesLayout;
	private RelativeLayout      mSwitchMobileDataUseLayout;
	private RelativeLayout      mSwitchColorCompatibilityLayout;
	
	/**
	 * Holds the last dp edge computed by setRightIconLayout.
	 */
	private int mProfileSize;
	
	private TextView				mTextMobileDataUseDescription;
	private TextView				mTextMobileDataUse;
	public static final String ACCOUNT_KEY = "accountName";
	/**
	 * Request code handed to the Play services error dialog; onActivityResult rechecks
	 * availability when that dialog returns without RESULT_OK.
	 */
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 10000;
	private static final int REQUEST_GMS_ERROR_DIALOG = 10001;
	private static final int REQUEST_ACCOUNT_PICKER = 10002;
	/**
	 * Request code whose result in onActivityResult carries the chosen account name in its extras.
	 */
	private static final int REQUEST_AUTHORIZATION = 10003;
	/**
	 * Null or empty both mean signed out; logoutYouTube stores the empty string, while loadAccount
	 * may store null.
	 */
	private String mChosenAccountName;
	/**
	 * Base edge in pixels for the profile icon at 100 percent; the 100 here is replaced in
	 * onCreate before any resize can run.
	 */
	private int mRecordDefault = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawable((ColorDrawable)getResources().getDrawable(R.color.background_case1));
		setContentView(R.layout.activity_setting);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		mProfile_size_text = (TextView)findViewById(R.id.profile_size_text);
		mBtnProfileSource = (FrameLayout)findViewById(R.id.setting_profile_source_btn);
		mTextProfilesource = (TextView)findViewById(R.id.setting_profile_source_text);
		mBtnAudioSource = (FrameLayout)findViewById(R.id.setting_audio_source_btn);
		mTextAudioSource = (TextView)findViewById(R.id.setting_audio_source_text);
		
		mSwitchQuickRecorder = (Switch)findViewById(R.id.setting_quick_recorder_switch);
		mTextQuickRecorder = (TextView)findViewById(R.id.setting_quick_recorder_text);
		mSwitchGameBooster = (Switch)findViewById(R.id.setting_game_booster_switch);
		mTextGameBooster = (TextView)findViewById(R.id.setting_game_booster_text);
		mSwitchShowTouches = (Switch)findViewById(R.id.setting_show_touches_switch);
		mTextShowTouches = (TextView)findViewById(R.id.setting_show_touches_text);
		
		mBtnResolution = (FrameLayout)findViewById(R.id.setting_recording_resolution_btn);
		mTextResolution = (TextView)findViewById(R.id.setting_recording_resolution_text);
		mBtnBitrate = (FrameLayout)findViewById(R.id.setting_recording_bitrate_btn);
		mTextBitrate = (TextView)findViewById(R.id.setting_recording_bitrate_text);
		mBtnFAQ = (FrameLayout)findViewById(R.id.setting_faq_btn);
		mTextVersionInfo = (TextView)findViewById(R.id.setting_version_information_text);
		
		mBtnYoutube = (FrameLayout) findViewById(R.id.setting_youtube_btn);
		mTextYoutube = (TextView)findViewById(R.id.setting_youtube_text);
		mTextYouTubeSigninout = (TextView)findViewById(R.id.setting_youtube_signinout);
		
		mSwitchMobileDataUse = (Switch)findViewById(R.id.setting_mobile_data_use_switch);
		mTextMobileDataUse = (TextView) findViewById(R.id.setting_mobile_data_use_text);
		mTextMobileDataUseDescription = (TextView) findViewById(R.id.setting_mobile_data_use_description);
		mTextMobileDataUse.setText(getString(R.string.MIDS_GC_MBODY_USE_MOBILE_DATA) + " " + getString(R.string.setting_3g_lte_rightfix));
		
		mSwitchColorCompatibility = (Switch) findViewById(R.id.setting_color_compatibility_switch);
		mTextColorCompatibility = (TextView) findViewById(R.id.setting_color_compatibility_text);

		// Derives the 100 percent edge from 76. For example, if getDpToPix returns 228 for it, a
		// 145 percent profile icon becomes 228*145/100 = 330 pixels.
		mRecordDefault = CommonUiUtil.getDpToPix(getBaseContext(), 76);
		
		
		// Layout related to Switch. For receiving touch.
		mSwitchQuickRecorderLayout = (RelativeLayout) findViewById(R.id.setting_quick_recorder_switch_layout);
		mSwitchGameBoosterLayout = (RelativeLayout) findViewById(R.id.setting_game_booster_switch_layout);
		mSwitchShowTouchesLayout = (RelativeLayout) findViewById(R.id.setting_show_touches_switch_layout);
		mSwitchMobileDataUseLayout = (RelativeLayout) findViewById(R.id.setting_mobile_data_use_switch_layout);
		mSwitchColorCompatibilityLayout = (RelativeLayout) findViewById(R.id.setting_color_compatibility_switch_layout);
		
		// The row wrappers stay silent and forward the tap with performClick, so tapping anywhere
		// on a row toggles its switch, and any click sound comes from the switch listener instead.
		mSwitchQuickRecorderLayout.setSoundEffectsEnabled(false);
		mSwitchGameBoosterLayout.setSoundEffectsEnabled(false);
		mSwitchShowTouchesLayout.setSoundEffectsEnabled(false);
		mSwitchMobileDataUseLayout.setSoundEffectsEnabled(false);
		mSwitchColorCompatibilityLayout.setSoundEffectsEnabled(false);
		mSwitchQuickRecorderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchQuickRecorder.performClick();
			}});
		mSwitchGameBoosterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchGameBooster.performClick();
			}});
		mSwitchShowTouchesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchShowTouches.performClick();
			}});
		mSwitchMobileDataUseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchMobileDataUse.performClick();
			}});
		mSwitchColorCompatibilityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchColorCompatibility.performClick();
			}});
		
		// Must run before onResume, because it binds mProfileIcon and mProfileEdit, which onResume
		// and the size code both use.
		setProfileImage();

		boolean bResult = SettingData.isShowTouchesOn(this);
		// The checked state is set before the listener is attached, so restoring it neither writes
		// the setting back nor plays a sound.
		mSwitchShowTouches.setChecked(SettingData.isShowTouchesOn(this));
		
		if(bResult){
			mTextShowTouches.setText(R.string.MIDS_GC_SBODY_RECORDS_TOUCH_INTERACTION_WHEN_RECORDING_A_GAME);
		}else{
			mTextShowTouches.setText(R.string.MIDS_GC_SBODY_RECORDS_A_GAME_WITHOUT_RECORDING_TOUCH_INTERACTION);
		}
		
		mSwitchShowTouches.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingData.setShowTouchesOn(SettingActivity.this, isChecked);
				// The click sound is played by hand only when hasLollipop_MR() is false.
				// View.playSoundEffect skips it while sound effects are disabled on the switch.
				if(!DeviceUtil.hasLollipop_MR()){buttonView.playSoundEffect(SoundEffectConstants.CLICK);}
				if(isChecked){
					mTextShowTouches.setText(R.string.MIDS_GC_SBODY_RECORDS_TOUCH_INTERACTION_WHEN_RECORDING_A_GAME);
				}else{
					mTextShowTouches.setText(R.string.MIDS_GC_SBODY_RECORDS_A_GAME_WITHOUT_RECORDING_TOUCH_INTERACTION);
				} 
			}
		});
		
		
		bResult = SettingData.isMobileDataUse(this);
		// Unlike the switch above, this listener is attached before setChecked, so it is the
		// listener that sets the description text. CompoundButton calls it only if the state
		// actually changes; otherwise the layout's own description stays.
		mSwitchMobileDataUse.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingData.setMobileDataUse(SettingActivity.this, isChecked);
				if(!DeviceUtil.hasLollipop_MR()){buttonView.playSoundEffect(SoundEffectConstants.CLICK);}
				if(isChecked){
					mTextMobileDataUseDescription.setText(R.string.MIDS_GC_SBODY_USE_WI_FI_AND_MOBILE_NETWORKS_TO_UPLOAD_VIDEOS_TO_YOUTUBE);
				}else{
					mTextMobileDataUseDescription.setText(R.string.MIDS_GC_SBODY_USE_WI_FI_TO_UPLOAD_VIDEOS_TO_YOUTUBE);
				} 
			}
		});
		
		mSwitchMobileDataUse.setChecked(bResult);

		
		// Color compatibility feature is only for jb4.1/4.2
		if(DeviceUtil.isOsVer4_1() || DeviceUtil.isOsVer4_2()) {
			mSwitchColorCompatibilityLayout.setVisibility(View.VISIBLE);
			bResult = SettingData.isYVUEnabled(this);
			
			mSwitchColorCompatibility.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SettingData.setYVUEnabled(getApplicationContext(), isChecked);
					if(!DeviceUtil.hasLollipop_MR()){buttonView.playSoundEffect(SoundEffectConstants.CLICK);}
					if(isChecked){
						mTextColorCompatibility.setText(R.string.MIDS_GC_SBODY_OPTIMISE_COLOUR_COMPATIBILITY_TO_PREVENT_A_BLUE_SCREEN_FROM_BEING_RECORDED);
					}else{
						mTextColorCompatibility.setText(R.string.MIDS_GC_SBODY_ENABLE_COLOUR_COMPATIBILITY_ONLY_WHEN_A_BLUE_SCREEN_IS_RECORDED);
					}	
				}
			});
			mSwitchColorCompatibility.setChecked(bResult);
		}else{
			mSwitchColorCompatibilityLayout.setVisibility(View.GONE);
		}
		
		// Shows the stored bitrate choice. Index 0 also recomputes and stores the auto bitrate for
		// the current resolution.
		setRecordingBitrate(SettingData.getBitrateUI(this));
		
		// Builds a support page query from the model, MCC, MNC, app version name and OS release,
		// appends it to Define.SERVER_MUSE and opens it with ACTION_VIEW. The Q&A handler below
		// differs only in its targetUrl.
		mBtnFAQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String model = DeviceInfo.getModelName();
				// A null model becomes empty so that the query does not carry the text null.
				if (model == null)
					model = "";
				String mcc = DeviceInfo._getMCC(getApplicationContext());
				String mnc = DeviceInfo._getMNC(getApplicationContext());

				String odcVer = "unknown";

				// If the package lookup throws, the version stays unknown and the page still
				// opens.
				try {
					odcVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
				}

				String dvcOSVer = Build.VERSION.RELEASE;
				String requestUrl = "?serviceCd=gamecast&dvcModelCd=" + model + "&mcc="
						+ mcc + "&mnc=" + mnc + "&brandNm=&odcVersion=GameCastGlobal_" + odcVer + "&dvcOSVersion="
						+ dvcOSVer + "&chnlCd=ODC&saccountID=&targetUrl=/faq/searchFaq.do&closeHeaderYn=Y&closeFooterYn=Y";

				SLog.e("FAQ:: " + Uri.parse(Define.SERVER_MUSE + requestUrl));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Define.SERVER_MUSE + requestUrl));
				startActivity(intent);
			}
		});
		
		mBtnQNA = (FrameLayout)findViewById(R.id.setting_qna_btn);
		mBtnQNA.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String model = DeviceInfo.getModelName();
				if (model == null)
					model = "";
				String mcc = DeviceInfo._getMCC(getApplicationContext());
				String mnc = DeviceInfo._getMNC(getApplicationContext());

				String odcVer = "unknown";

				try {
					odcVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
				}

				String dvcOSVer = Build.VERSION.RELEASE;
				String requestUrl = "?serviceCd=gamecast&dvcModelCd=" + model + "&mcc="
						+ mcc + "&mnc=" + mnc + "&brandNm=&odcVersion=GameCastGlobal_" + odcVer + "&dvcOSVersion="
						+ dvcOSVer + "&chnlCd=ODC&saccountID=&targetUrl=/ticket/createQuestionTicket.do&closeHeaderYn=Y&closeFooterYn=Y";

				SLog.e("QNA:: " + Uri.parse(Define.SERVER_MUSE + requestUrl));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Define.SERVER_MUSE + requestUrl));
				startActivity(intent);
			}
		});
		
		mTextVersionInfo.setText("v." + VersionUtil.getNowVersion(this));
		
		// Registered on the default shared preferences, so the switch states follow changes made
		// outside this screen while it exists.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		pref.registerOnSharedPreferenceChangeListener(mSPrefChangeListener);
	}
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
	 * inline listener could be collected. On any key change it reloads the quick recorder and game
	 * booster states and re-applies the stored profile size.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mSPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sPrefs, String key ){
			// if there is a change in the preference values, perform actions here
			boolean isRecordEnable = SettingData.isQuickRecorderOn(getApplicationContext());
			boolean isBoostEnable = SettingData.isGameBoosterOn(getApplicationContext());
		
			// Sound is turned off around setChecked, so the click that the switch listener plays
			// on pre-MR devices is suppressed during a programmatic sync.
			mSwitchQuickRecorder.setSoundEffectsEnabled(false);
			if (isRecordEnable) {
				mSwitchQuickRecorder.setChecked(true);
			} else {
				mSwitchQuickRecorder.setChecked(false);
			}
			mSwitchQuickRecorder.setSoundEffectsEnabled(true);

			mSwitchGameBooster.setSoundEffectsEnabled(false);
			if (isBoostEnable) {
				mSwitchGameBooster.setChecked(true);
			} else {
				mSwitchGameBooster.setChecked(false);
			}
			mSwitchGameBooster.setSoundEffectsEnabled(true);
			
			resizeProfileImages();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each return to the screen reloads these settings from SettingData, so values changed
		// elsewhere are shown.
		setProfileSeekBar();
		setProfileSource(SettingData.getProfileSource(this));
		setAudioSource(SettingData.getAudioSource(this));
		// The stored resolution goes through setRecordingResolution, which stores it again and
		// refreshes an auto bitrate.
		setRecordingResolution(String.valueOf(SettingData.getResolution(this)));
		
		boolean bResult = SettingData.isQuickRecorderOn(this);
		// On the first resume no listener is attached yet, so this writes nothing. On later
		// resumes the previous listener is still attached and fires if the stored value changed in
		// the meantime.
		mSwitchQuickRecorder.setChecked(bResult);
		if(bResult){
			mTextQuickRecorder.setText(R.string.MIDS_GC_SBODY_SHOW_THE_RECORD_BUTTON_AUTOMATICALLY_WHILE_PLAYING_A_GAME);
		}else{
			mTextQuickRecorder.setText(R.string.MIDS_GC_SBODY_SHOW_THE_RECORD_BUTTON_ONLY_WHILE_PLAYING_A_GAME_VIA_GAME_RECORDERPLUS);
		}
		// Replaces the listener on every resume; the game booster listener below does the same.
		mSwitchQuickRecorder.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingData.setQuickRecorderOn(SettingActivity.this, isChecked);
				if(!DeviceUtil.hasLollipop_MR()){buttonView.playSoundEffect(SoundEffectConstants.CLICK);}
				if(isChecked){
					mTextQuickRecorder.setText(R.string.MIDS_GC_SBODY_SHOW_THE_RECORD_BUTTON_AUTOMATICALLY_WHILE_PLAYING_A_GAME);
				}else{
					mTextQuickRecorder.setText(R.string.MIDS_GC_SBODY_SHOW_THE_RECORD_BUTTON_ONLY_WHILE_PLAYING_A_GAME_VIA_GAME_RECORDERPLUS);
				}	
			}
		});
		
		bResult = SettingData.isGameBoosterOn(this);
		mSwitchGameBooster.setChecked(bResult);
		if(bResult){
			mTextGameBooster.setText(R.string.MIDS_GC_SBODY_OPTIMISE_MEMORY_AUTOMATICALLY_WHEN_STARTING_A_GAME);
		}else{
			mTextGameBooster.setText(R.string.MIDS_GC_SBODY_OPTIMISE_MEMORY_ONLY_WHEN_STARTING_A_GAME_VIA_GAME_RECORDERPLUS);
		}
		mSwitchGameBooster.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingData.setGameBoosterOn(SettingActivity.this, isChecked);
				if(!DeviceUtil.hasLollipop_MR()){buttonView.playSoundEffect(SoundEffectConstants.CLICK);}
				if(isChecked){
					mTextGameBooster.setText(R.string.MIDS_GC_SBODY_OPTIMISE_MEMORY_AUTOMATICALLY_WHEN_STARTING_A_GAME);
				}else{
					mTextGameBooster.setText(R.string.MIDS_GC_SBODY_OPTIMISE_MEMORY_ONLY_WHEN_STARTING_A_GAME_VIA_GAME_RECORDERPLUS);	
				}
			}
		});
		// The account is loaded only when YouTube is available. Otherwise the row and its divider
		// are hidden and mChosenAccountName keeps its last value.
		if(SettingData.isYoutubeAvailable(this)){
			showYouTubeFeature(true);
			loadAccount();
			updateYouTubeButtonUI();
		} else {
			showYouTubeFeature(false);
		}
		
		 // Falls back to the default drawable when the user image is disabled or
		 // createBitmapDrawable returns null.
		 if(SettingData.getUserProfileImageEnable(this)){
			 Drawable d = imgLoader.createBitmapDrawable(SettingData.getUserProfileImage(getApplicationContext()), 23, true);
			 if(d != null) {
				 mProfileIcon.setImageDrawable(imgLoader.createBitmapDrawable(SettingData.getUserProfileImage(getApplicationContext()), 23, true));
			 } else {
				 mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gc_profile_default));
			 }

		 } else {
			 mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gc_profile_default));
		 }
	}	
		
	/**
	 * Click handler for the option rows. It compares v with each row view and opens the matching
	 * dialog, whose listener calls back into this activity's setters and then dismisses it. A view
	 * that matches no row does nothing.
	 */
	public void onClickMakeDialog(View v){
		if (v.equals(mBtnProfileSource)) {

			final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE3);

			View.OnClickListener radioBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog's activity is cast to SettingActivity, so these dialogs must be
					// shown from this activity.
					int checkedValue = GamecastDialogFragment.getCurrentRadioPosition(v, GamecastDialogFragment.POPUP_CASE.POPUP_CASE3);
					((SettingActivity) cDialog.getActivity()).setProfileSource(checkedValue);
					((SettingActivity) cDialog.getActivity()).setProfileImage();
					cDialog.dismiss();
					
					// Choosing Image (value 1) for the first time opens the profile image editor
					// at once. setProfileImage above has just made mProfileEdit visible and given
					// it its listener, so it must run first. The flag is then cleared so that
					// later switches to Image do not reopen the editor.
					if((checkedValue==1) && SettingData.getProfileSourceImageIsFirstTime(SettingActivity.this)){
						mProfileEdit.setSoundEffectsEnabled(false);
						mProfileEdit.performClick(); 
						mProfileEdit.setSoundEffectsEnabled(true);
						SettingData.setProfileSourceImageIsFirstTime(SettingActivity.this, false);
					}
				}
			};
			int profileSetting = SettingData.getProfileSource(this);
			
			cDialog.setContentCASE3(R.string.MIDS_GC_HEADER_PROFILE_SOURCE_ABB,
										R.string.MIDS_GC_OPT_FRONT_CAMERA, R.string.MIDS_GC_SBODY_USE_THE_FRONT_CAMERA_TO_RECORD_YOUR_PROFILE,
										R.string.MIDS_GC_OPT_IMAGE, R.string.MIDS_GC_SBODY_SHOW_A_PROFILE_IMAGE_WHILE_RECORDING,
										 profileSetting);

			cDialog.setButtonString(R.string.MIDS_GC_BUTTON_CANCEL_ABB4, -1);
			cDialog.addCustomListener(radioBtnListener, null);
			cDialog.show(getFragmentManager(), "");
		} else if (v.equals(mBtnAudioSource)) {

			final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE3);

			View.OnClickListener radioBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int checkedValue = GamecastDialogFragment.getCurrentRadioPosition(v, GamecastDialogFragment.POPUP_CASE.POPUP_CASE3);
					// Stored audio values are 0 mute, 1 microphone and 2 game audio. With in-app
					// sound the radios are microphone and game audio, so position 1 becomes stored
					// 2. Without it the radios are microphone and mute, so position 0 gives 1 and
					// position 1 gives 0.
					if (SettingData.getIsInAppSoundAvailable()) {
						checkedValue++;
						((SettingActivity)cDialog.getActivity()).setAudioSource(checkedValue);
					} else {
						if (checkedValue == 0) ((SettingActivity)cDialog.getActivity()).setAudioSource(1);
						if (checkedValue == 1) ((SettingActivity)cDialog.getActivity()).setAudioSource(0);
					}
					cDialog.dismiss();
				}
			};
			int audioSetting = SettingData.getAudioSource(this);

			if (SettingData.getIsInAppSoundAvailable()) {
				// Reverse of the mapping in the listener: a stored 2 preselects position 1.
				// Without in-app sound, a stored 0 (mute) preselects position 1 and any other
				// value preselects position 0.
				audioSetting--;
				cDialog.setContentCASE3(R.string.MIDS_GC_HEADER_AUDIO_SETTINGS_ABB, R.string.MIDS_GC_SBODY_MICROPHONE, R.string.MIDS_GC_SBODY_RECORD_EXTERNAL_AUDIO_USING_THE_MICROPHONE,
										R.string.MIDS_GC_OPT_GAME_AUDIO_ABB, R.string.MIDS_GC_SBODY_RECORD_AUDIO_FROM_THE_GAME, audioSetting);
			} else {
				cDialog.setContentCASE3(R.string.MIDS_GC_HEADER_AUDIO_SETTINGS_ABB, R.string.MIDS_GC_SBODY_MICROPHONE, R.string.MIDS_GC_SBODY_RECORD_EXTERNAL_AUDIO_USING_THE_MICROPHONE,
										R.string.MIDS_GC_OPT_MUTE, R.string.MIDS_GC_SBODY_MUTE_ALL_AUDIO_WHILE_RECORDING, (audioSetting == 0) ? 1 : 0);
			}

			cDialog.addCustomListener(radioBtnListener, null);
			cDialog.show(getFragmentManager(), "");
			
		} else if (v.equals(mBtnResolution)) {
			// When hasKitKat() is true, the chosen resolution is read from the clicked view's tag.
			// Otherwise a different dialog case is used and the tag is read through
			// getCurrentRadioTag.
			if (DeviceUtil.hasKitKat()) {
				final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE4);
				OnClickListener radioBtnListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkedValue = v.getTag().toString();
						((SettingActivity) cDialog.getActivity()).setRecordingResolution(checkedValue);
						cDialog.dismiss();
					}
				};
				String resolution = SettingData.getResolution(getApplicationContext());
				cDialog.setContentCASE4(R.string.MIDS_GC_HEADER_RESOLUTION, resolution);
				cDialog.addCustomListener(radioBtnListener, null);
				cDialog.show(getFragmentManager(), "");
			} else {
				final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE4_2);
				OnClickListener radioBtnListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkedValue = GamecastDialogFragment.getCurrentRadioTag(v, GamecastDialogFragment.POPUP_CASE.POPUP_CASE4_2);
						((SettingActivity) cDialog.getActivity()).setRecordingResolution(checkedValue);
						cDialog.dismiss();
					}
				};
				String resolution = SettingData.getResolution(this);
				SLog.e("resolution :" + resolution);
				cDialog.setContentCASE4_2(R.string.MIDS_GC_HEADER_RESOLUTION, resolution);
				cDialog.addCustomListener(radioBtnListener, null);
				cDialog.show(getFragmentManager(), "");
			}
		} else if (v.equals(mBtnBitrate)) {
			final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE_Bitrate);

			View.OnClickListener radioBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int checkedValue;
					// Maps the radio id to the bitrate index used by setRecordingBitrate: 0 is
					// auto, then 1 to 7 are 6, 5, 4, 3, 2, 1.5 and 1 Mbps. An unknown id falls
					// back to auto.
					switch (v.findViewWithTag("radio").getId()) {
					case R.id.popup_case_bitrate_radioitem_auto:
						checkedValue = 0;
						break;
					case R.id.popup_case_bitrate_radioitem_6Mbps:
						checkedValue = 1;
						break;
					case R.id.popup_case_bitrate_radioitem_5Mbps:
						checkedValue = 2;
						break;
					case R.id.popup_case_bitrate_radioitem_4Mbps:
						checkedValue = 3;
						break;
					case R.id.popup_case_bitrate_radioitem_3Mbps:
						checkedValue = 4;
						break;
					case R.id.popup_case_bitrate_radioitem_2Mbps:
						checkedValue = 5;
						break;
					case R.id.popup_case_bitrate_radioitem_1_5Mbps:
						checkedValue = 6;
						break;
					case R.id.popup_case_bitrate_radioitem_1Mbps:
						checkedValue = 7;
						break;
					default:
						checkedValue = 0;
						break;
					}

					((SettingActivity)cDialog.getActivity()).setRecordingBitrate(checkedValue);
					cDialog.dismiss();
				}
			};

			int bitrate = SettingData.getBitrateUI(this);
			SLog.e("getBitrateUI bitrate" + bitrate);
			cDialog.setContentBitrate(bitrate);

			cDialog.addCustomListener(radioBtnListener, null);
			cDialog.show(getFragmentManager(), "");		
		} else if(v.equals(mBtnYoutube)) {
			onClickBtnYouTube(v);
		} 
	}
	
	// Youtube 

	private void updateYouTubeButtonUI()
	{
		// Null and empty both mean signed out, matching what loadAccount and logoutYouTube may
		// store.
		if(mChosenAccountName == null || mChosenAccountName.length() == 0){
			// Youtube Not Sign in
			mTextYouTubeSigninout.setText(R.string.MIDS_GC_SBODY_SIGN_IN);
			mTextYoutube.setText(R.string.MIDS_GC_SBODY_SIGN_IN_TO_UPLOAD_VIDEOS_TO_YOUTUBE);
		} else {
			mTextYouTubeSigninout.setText(R.string.MIDS_GC_HEADER_SIGN_OUT);
			mTextYoutube.setText(mChosenAccountName);
		}
		
	}
	
	private void onClickBtnYouTube(View v)
	{
		// hasInternet is checked first, so with no connection only a toast shows and no account
		// dialog opens.
		if(!NetworkConfig.hasInternet(this, true)){
			Toaster.makeText(this, R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN, Toast.LENGTH_LONG).show();
			return;
		}
		
		// On a connection other than Wi-Fi with mobile data use turned off, a warning dialog comes
		// first. Only its OK button has a listener here, and it still goes on to sign in or out.
		if (!NetworkConfig.isWifiConnection(this) && !SettingData.isMobileDataUse(this)) {
			final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE8_1);
			View.OnClickListener btn2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processYouTubeSignInAndOut();
					cDialog.dismiss();
				}
			};
			cDialog.setContentCASE8_1(R.string.MIDS_GC_HEADER_UPLOAD_VIA_MOBILE_NETWORKS_ABB, R.string.MIDS_GC_POP_USING_MOBILE_NETWORKS_MAY_INCUR_ADDITIONAL_CHARGES_DEPENDING_ON_YOUR_PAYMENT_PLAN_MSG, 
									  R.string.MIDS_GC_POP_YOU_CAN_TURN_ON_MOBILE_DATA_IN_SETTINGS);
			cDialog.setButtonString(R.string.MIDS_GC_BUTTON_CANCEL_ABB4, R.string.MIDS_GC_BUTTON_OK);
			cDialog.setButtonCustomMode(true);
			cDialog.addCustomListener(null, btn2Listener);
			cDialog.show(getFragmentManager(), "");
		} else {
			processYouTubeSignInAndOut();
		}
	}
	
	/**
	 * When signed out, this opens the account picker. When signed in, it shows a confirmation
	 * whose OK clears the account.
	 */
	private void processYouTubeSignInAndOut()
	{
		if(mChosenAccountName == null || mChosenAccountName.length() == 0){
			chooseAccount();
		} else {
			final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE1);
			View.OnClickListener btn2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logoutYouTube();
					cDialog.dismiss();
				}
			};
			cDialog.setContentCASE1(R.string.MIDS_GC_HEADER_SIGN_OUT, R.string.MIDS_GC_POP_YOU_WILL_NOT_BE_ABLE_TO_UPLOAD_VIDEOS_TO_YOUTUBE_AFTER_YOU_SIGN_OUT_TAP_OK_TO_SIGN_OUT, -1);
			cDialog.setButtonString(R.string.MIDS_GC_BUTTON_CANCEL_ABB4, R.string.MIDS_GC_BUTTON_OK);
			cDialog.setButtonCustomMode(true);
			cDialog.addCustomListener(null, btn2Listener);
			cDialog.show(getFragmentManager(), "");
		}
	}
	
	// Web Page 
	public void onClickPopupWebPage(View v){
	}
	
	
	public void onClickVersionInfo(View v) {
	    startActivity(new Intent(this, VersionInfoActivity.class));
	}

	/**
	 * Binds the profile icon and edit button, then shows the image for the current profile source.
	 * Source 0 shows the default drawable and hides the edit button. Any other source shows the
	 * stored user image (or the default) plus an edit button that opens a gallery, camera or
	 * remove dialog.
	 */
	private void setProfileImage()
	{
			mProfileIcon = (CommonRoundIcon)findViewById(R.id.setting_profile_size_icon);
			
			mProfileEdit = (ImageView)findViewById(R.id.setting_profile_edit);
			if(SettingData.getProfileSource(this) == 0)
			{
				imgLoader.displayImage(null, mProfileIcon, R.drawable.gc_profile_default, true, true, 23);
				
				mProfileEdit.setVisibility(View.GONE);
			}
			else
			{
				
				 if(SettingData.getUserProfileImageEnable(this)){
					 Drawable d = imgLoader.createBitmapDrawable(SettingData.getUserProfileImage(getApplicationContext()), 23, true);
					 if(d != null) {
						 mProfileIcon.setImageDrawable(imgLoader.createBitmapDrawable(SettingData.getUserProfileImage(getApplicationContext()), 23, true));
					 } else {
						 mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gc_profile_default));
					 }
		
				 } else {
					 mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gc_profile_default));
				 }

				mProfileEdit.setImageResource(R.drawable.gc_btn_edit);
				mProfileEdit.setVisibility(View.VISIBLE);
				mProfileEdit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE5);

						OnClickListener fromGalleryBtnListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Passes the icon and the fallback drawable to the inherited
								// setImage before starting the picker; the camera button below
								// does the same.
								setImage(mProfileIcon, 600, 600, 1, 1, R.drawable.gc_profile_default, false, null);
								getImageFromGallery();
								cDialog.dismiss();
							}
						};
						OnClickListener takePictureBtnListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								setImage(mProfileIcon, 600, 600, 1, 1, R.drawable.gc_profile_default, false, null);
								getImageFromCamera();
								cDialog.dismiss();
							}
						};
						OnClickListener removeBtnListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Remove only turns the image flag off and shows the default.
								// onResume and setProfileImage then keep showing the default
								// because they check that flag.
								SettingData.setUserProfileImageEnable(getApplicationContext(), false);
								
								mProfileIcon.setImageDrawable(getResources().getDrawable(R.drawable.gc_profile_default));	
								
								cDialog.dismiss();
							}
						};
						cDialog.setContentCASE5(R.string.MIDS_GC_HEADER_SET_PROFILE_IMAGE_ABB, R.string.MIDS_GC_OPT_SELECT_FROM_GALLERY_ABB, R.string.MIDS_GC_OPT_TAKE_PICTURE2, R.string.MIDS_GC_OPT_REMOVE);
						cDialog.addCustomContentListener(fromGalleryBtnListener, takePictureBtnListener, removeBtnListener);
						cDialog.addCustomListener(null, null);
						cDialog.show(getFragmentManager(), "");
					}
				});
			}
	}
	/**
	 * Scales the frame around the icon to a percent of mRecordDefault. For example, with a 228
	 * pixel base, 75 percent gives 171 pixels and 175 percent gives 399.
	 */
	private void resizeToProfileEditIcon(int percent){
		ViewGroup.LayoutParams params1 = mProfileIconLayout.getLayoutParams();
		params1.width = mRecordDefault*percent/100;
		params1.height = mRecordDefault*percent/100;
		mProfileIconLayout.setLayoutParams(params1);
		mProfileIconLayout.invalidate();
	}
	private void resizeToProfileImage(int percent){
		// The cast to FrameLayout.LayoutParams requires the icon's parent to be a FrameLayout.
		LayoutParams params1 = (LayoutParams) mProfileIcon.getLayoutParams();
		params1.width = mRecordDefault*percent/100;
		params1.height = mRecordDefault*percent/100;
		mProfileIcon.setLayoutParams(params1);
		mProfileIcon.invalidate();
	}
	/**
	 * Loads the stored size percent, converts it to seek bar progress and applies it. The listener
	 * is set after setProgress, so on the first call the initial progress is not written back. On
	 * later calls the earlier listener is still attached and fires if the progress changed.
	 */
	private void setProfileSeekBar(){
		mProfileIconLayout = (FrameLayout)findViewById(R.id.setting_profile_size_layout);
		mBarProfileSize = (SeekBar)findViewById(R.id.setting_seekbar);
		
		int recordSize = SettingData.getUserProfileSize(getApplicationContext());
		int progress = getPercentToProgress(recordSize);
		// Progress runs from 0 to 100 and maps to 75 to 175 percent through getProgressToPercent.
		mBarProfileSize.setMax(100);
		mBarProfileSize.setProgress(progress);
		
		mBarProfileSize.setOnSeekBarChangeListener(mSeekBarListener);
		resizeProfileImages(progress);
	}
	private OnSeekBarChangeListener mSeekBarListener = new OnSeekBarChangeListener() {

		// Resizes and stores the percent on every change, whether it comes from the user or from
		// setProgress, because fromUser is not checked.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
			int percent = getProgressToPercent(progress);
			resizeToProfileImage(percent);
			resizeToProfileEditIcon(percent);
			SettingData.setUserProfileSize(getApplicationContext(), percent);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	};
	
	
	private void resizeProfileImages(int progress){
		int percent = getProgressToPercent(progress);
		resizeToProfileImage(percent);
		resizeToProfileEditIcon(percent);
	}
	/**
	 * Converts from percent to progress and back, so the shown size matches the seek bar's
	 * rounding. For example, a stored 101 becomes progress 50 and is shown at 100 percent.
	 */
	private void resizeProfileImages(){
		int recordSize = SettingData.getUserProfileSize(getApplicationContext());
		int progress = getPercentToProgress(recordSize);
		int percent = getProgressToPercent(progress);
		resizeToProfileImage(percent);
		resizeToProfileEditIcon(percent);
	}

	/**
	 * Inverse of the dp formula in setRightIconLayout: a size of 101 gives (101-70)*100/62 = 50.
	 */
	private int getProgressUserProfileSize()
	{
		return (SettingData.getUserProfileSize(getApplicationContext()) - 70) * 100 / 62;
	}
	
	/**
	 * Piecewise map. Progress 0 to 50 covers 75 to 100 percent at half a percent per step, and 50
	 * to 100 covers 100 to 175 at 1.5 per step. For example, 20 gives 20/2+75 = 85, and 80 gives
	 * 30*75/50+100 = 145.
	 */
	private int getProgressToPercent(int progress){
		int percent;
		if(progress <= 50){
			percent = progress / 2 + 75;
		}else{
			percent = (progress - 50) * 75 / 50 + 75 + 25;
		}
		return percent;
	}
	/**
	 * Inverse of getProgressToPercent with integer division: 85 gives 10*50/25 = 20, and 145 gives
	 * 45*50/75+50 = 80. Percents below 75 give negative progress, and values above 100 that fall
	 * between steps round down, so 101 gives 50.
	 */
	private int getPercentToProgress(int percent){
		int progress;
		if(percent <= 100){
			progress = (percent - 75) * 50 / 25;
		}else{
			progress = (percent - 75 - 25) * 50  / 75 + 50;
		}
		return progress;
	}
	private void setProfileSizeWithProgress(int progress)
	{
		setRightIconLayout(progress);
		setProfileImageIconLayout(progress);
	}
	
	/**
	 * Sets the frame to 0.62*progress+70 dp, converted to pixels with the display metrics.
	 * Progress 0 gives 70 dp and 100 gives 132 dp, and the computed dp is kept in mProfileSize.
	 */
	private void setRightIconLayout(int progress)
	{
		ViewGroup.LayoutParams params1 = mProfileIconLayout.getLayoutParams();

	   int size = (int)(0.62 * progress) + 70;
	   mProfileSize = size;
	   params1.width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size, getResources().getDisplayMetrics()));  
		params1.height = params1.width;
				
		mProfileIconLayout.setLayoutParams(params1);
	}
	
	/**
	 * The icon edge is 0.76*progress+56 dp: 56 dp at progress 0, 94 dp at 50 and 132 dp at 100, so
	 * at the top it matches the frame from setRightIconLayout.
	 */
	private void setProfileImageIconLayout(int progress)
	{
		ViewGroup.LayoutParams params2 = mProfileIcon.getLayoutParams();
		
	    params2.width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 
				(int)(0.76 * progress) + 56, getResources().getDisplayMetrics())); 
		params2.height = params2.width; 
				
		
		mProfileIcon.setLayoutParams(params2);
	}
	
	/**
	 * Stores the source, then labels it. Value 0 shows front camera with the video size text; any
	 * other value shows image with the image size text.
	 */
	private void setProfileSource(int checkedValue)
	{
		SettingData.setProfileSource(this, checkedValue);
		if(checkedValue == 0){
			mTextProfilesource.setText(R.string.MIDS_GC_OPT_FRONT_CAMERA);
			mProfile_size_text.setText(R.string.MIDS_GC_TMBODY_PROFILE_VIDEO_SIZE);
		}else{
			mTextProfilesource.setText(R.string.MIDS_GC_OPT_IMAGE);
			mProfile_size_text.setText(R.string.MIDS_GC_TMBODY_PROFILE_IMAGE_SIZE);
		}
	}
	/**
	 * Stores the value first. Then 0 shows mute, 1 shows microphone and any other value shows game
	 * audio.
	 */
	private void setAudioSource(int checkedValue)
	{
		SettingData.setAudioSource(this, checkedValue);
		if (checkedValue == 0) {
			mTextAudioSource.setText(R.string.MIDS_GC_OPT_MUTE);
		} else if (checkedValue == 1) {
			mTextAudioSource.setText(R.string.MIDS_GC_SBODY_MICROPHONE);
		} else {
			mTextAudioSource.setText(R.string.MIDS_GC_OPT_GAME_AUDIO_ABB);
		}
	}
	/**
	 * Stores the resolution before anything else, since getAutoBitrate reads the resolution back
	 * from SettingData when auto bitrate is on.
	 */
	private void setRecordingResolution(String checkedValue)
	{
		SettingData.setResolutionUI(this, checkedValue);
		
		//set auto bit rate
		boolean autoOn = SettingData.isBitrateAuto(this);
		
		// Only an auto bitrate depends on resolution; a fixed bitrate choice is left as it was.
		if(autoOn){
			int bitrate = getAutoBitrate();
			
			SettingData.setAutoBitrate(this, bitrate);
			
			String selectedBitrateString = getBitrateUIStringFromBitrate(bitrate);
			
			setBitrateAutoText(selectedBitrateString);
		}	
			
		switch (checkedValue) {
			case "1920x1080":	mTextResolution.setText(R.string.setting_recording_resolution_1080p);	break;
			case "1280x720":	mTextResolution.setText(R.string.setting_recording_resolution_720p);	break;
			case "960x540":		mTextResolution.setText(R.string.setting_recording_resolution_540p);	break;
			case "854x480":		mTextResolution.setText(R.string.setting_recording_resolution_480p);	break;
			case "640x360":		mTextResolution.setText(R.string.setting_recording_resolution_360p);	break;
			// Any value other than the five presets is shown by its height, so 1600x900 gives
			// 900p. Such a value needs an x; without one, split leaves no second element and this
			// line throws.
			default: 			mTextResolution.setText(checkedValue.split("x")[1].concat("p"));		break;
		}
	}
	/**
	 * Stores the index. For 0 it also computes and stores the auto bitrate and shows it as Auto
	 * with the value in brackets. Indices above 7 are stored but leave the row text unchanged.
	 */
	private void setRecordingBitrate(int checkedValue) {
		int bitrate;
		String selectedBitrateString = null;
		
		SettingData.setBitrateUI(this, checkedValue);

		if (checkedValue == 0) {
			bitrate = getAutoBitrate();
			SettingData.setAutoBitrate(this, bitrate);
			
			selectedBitrateString = getBitrateUIStringFromBitrate(bitrate);
		}

		switch (checkedValue) {
			case 0:setBitrateAutoText(selectedBitrateString);break;
			case 1:mTextBitrate.setText(R.string.setting_recording_bitrate_6Mbps);	break;
			case 2:mTextBitrate.setText(R.string.setting_recording_bitrate_5Mbps);	break;
			case 3:mTextBitrate.setText(R.string.setting_recording_bitrate_4Mbps);	break;
			case 4:mTextBitrate.setText(R.string.setting_recording_bitrate_3Mbps);	break;
			case 5:mTextBitrate.setText(R.string.setting_recording_bitrate_2Mbps);	break;
			case 6:mTextBitrate.setText(R.string.setting_recording_bitrate_1_5Mbps);break;
			case 7:mTextBitrate.setText(R.string.setting_recording_bitrate_1Mbps);	break;
		}
	}

	private void setBitrateAutoText(String selectedBitrateString){
		// A null string leaves the row text as it was.
		if(selectedBitrateString != null){
			String bitrateUIString = getString(R.string.MIDS_GC_OPT_AUTO);
			
			bitrateUIString += "("+selectedBitrateString+")";
			
			mTextBitrate.setText(bitrateUIString);
			
		}	
	}
	
	/**
	 * Picks the bitrate from the stored resolution's position in RESOLUTION_PRESET_LIST. Positions
	 * 0 to 4 give 6, 5, 3, 2 and 1.5 Mbps, and any other resolution gets 2 Mbps.
	 */
	private int getAutoBitrate(){
		int  bitrate;
		
		String resolution = SettingData.getResolution(this);
		SLog.e("getAutoBitrate: " + resolution);
		
    	if(resolution.equals(SettingData.RESOLUTION_PRESET_LIST[0])){
    		bitrate = 6000000;
    	}else if(resolution.equals(SettingData.RESOLUTION_PRESET_LIST[1])){
    		bitrate = 5000000;
    	}else if(resolution.equals(SettingData.RESOLUTION_PRESET_LIST[2])){
    		bitrate = 3000000;
    	}else if(resolution.equals(SettingData.RESOLUTION_PRESET_LIST[3])){
    		bitrate = 2000000;
    	}else if(resolution.equals(SettingData.RESOLUTION_PRESET_LIST[4])){
    		bitrate = 1500000;
    	}else{
    		bitrate = 2000000;
    	}
    	return bitrate;
	} 
	 
	private String getBitrateUIStringFromBitrate(int bitrate){
		
		String bitrateUIString;
		// Any bitrate other than the seven listed shows the 6 Mbps label.
		switch(bitrate){
			case 6000000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_6Mbps); 		 break;
			case 5000000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_5Mbps); 		 break;
			case 4000000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_4Mbps); 		 break;
			case 3000000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_3Mbps); 		 break;
			case 2000000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_2Mbps); 		 break;
			case 1500000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_1_5Mbps); 	 break;
			case 1000000 : bitrateUIString =  getString(R.string.setting_recording_bitrate_1Mbps); 		 break;
			default		 : bitrateUIString =  getString(R.string.setting_recording_bitrate_6Mbps); 		 break;
		}
		
		return bitrateUIString;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//////////////////// Youtube
	private void logoutYouTube() {
		// Stores an empty name rather than removing the key, then refreshes the row to the
		// signed-out text.
		mChosenAccountName = "";
		saveAccount();
		updateYouTubeButtonUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code, including those passed to super, ends with updateYouTubeButtonUI, so
		// the row reflects mChosenAccountName after any result.
		switch (requestCode) {
			case REQUEST_GOOGLE_PLAY_SERVICES:
				SLog.e("REQUEST_GOOGLE_PLAY_SERVICES : (" + resultCode + ") => " + data);
				if (resultCode != Activity.RESULT_OK) {
					// A failed or cancelled Play services fix triggers a recheck, which shows the
					// error dialog again while the error is still user-recoverable.
					checkGooglePlayServicesAvailable();
				}
				break;
			case REQUEST_GMS_ERROR_DIALOG:
				SLog.e("REQUEST_GMS_ERROR_DIALOG : (" + resultCode + ") => " + data);
				break;
			case REQUEST_AUTHORIZATION:
				SLog.e("REQUEST_AUTHORIZATION : (" + resultCode + ") => " + data);
				// Only an OK result with a non-null account name replaces the current account; any
				// other result keeps it.
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getExtras().getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME);
					if (accountName!= null) {
						mChosenAccountName = accountName;
						saveAccount();
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
		updateYouTubeButtonUI();
	}

	/** Display an error dialog showing that Google Play Services is missing or out of date. */
	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		// Posted with runOnUiThread so the dialog can be requested from any thread. Its result
		// arrives in onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, SettingActivity.this, REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	/**
	 * Returns false only for a user-recoverable status, after showing its dialog. Success and
	 * non-recoverable errors both return true.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		boolean isAvailable = true;
		final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			isAvailable = false;
		}
		return isAvailable;
	}

	/** Restores the stored account name if that account is still on the device. */
	private void loadAccount() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key gives null. A name that GoogleAccountManager no longer lists leaves the
		// screen signed out.
		String accountName = sp.getString(ACCOUNT_KEY, null);
		GoogleAccountManager googleManager = new GoogleAccountManager(this);
		if(googleManager.isAccountNameInList(accountName)) {
			mChosenAccountName = accountName;
		} else {
			mChosenAccountName = null;
		}
	}
	private void saveAccount() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously on this thread; putString with a null name removes the key.
		sp.edit().putString(ACCOUNT_KEY, mChosenAccountName).commit();
	}
	/**
	 * Lists the device's Google account emails plus an add-account entry marked by
	 * Define.VALUE_ADD_GOOGLE_ACCOUNT. Choosing an email stores it as the signed-in account. The
	 * add entry starts adding an account without changing mChosenAccountName.
	 */
	private void chooseAccount() {
		final GoogleAccountManager gam = new GoogleAccountManager(this);
		final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE_GoogleAccount);
		
		View.OnClickListener okBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkedValue = GamecastDialogFragment.getCurrentRadioTag(v, GamecastDialogFragment.POPUP_CASE.POPUP_CASE_GoogleAccount);
				if (checkedValue.equals(Define.VALUE_ADD_GOOGLE_ACCOUNT)) {
					gam.startAddGoogleAccount();
				} else {
					mChosenAccountName = checkedValue;
					saveAccount();
				}
				cDialog.dismiss();
				updateYouTubeButtonUI();
			}
		};
		
		cDialog.setContentGoogleAccounts(gam.getCurrentGoogleAccountEmails());
		cDialog.addCustomListener(null, okBtnListener);
		cDialog.addCustomKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cDialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		
		// The dialog is not cancelable, so the back key is handled only by the key listener above,
		// which dismisses it without choosing an account.
		cDialog.setCancelable(false);
		cDialog.show(getFragmentManager(), "");
	}
	
	//////////////////// End Youtube
	
	private void showYouTubeFeature(boolean flag) {
		// Hides or shows the YouTube row and its divider together.
		View view = findViewById(R.id.setting_youtube_btn);
		view.setVisibility((flag ? View.VISIBLE : View.GONE));
		view = findViewById(R.id.youtube_line_divider);
		view.setVisibility((flag ? View.VISIBLE : View.GONE));
			
	}
}
