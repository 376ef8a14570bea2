/*
 * Shows the terms text for the device's country and only lets the user continue once the agreement
 * box is checked. The checkbox listener keeps the start button's text colour, icon tint and
 * clickability in step with the box, and tapping the surrounding row toggles the box.
 * onClickedStart clears pref_first_start, the flag StartActivity reads to choose its first-start
 * path, and then opens GamelistActivity.
 */
package com.sec.game.gamecastglobal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TermsAndConditionActivity extends CommonActivity {
	private ActionBar mActionBar = null;
	private TextView mStartBtn;
	private ImageView mStartBtnIcon;
	private LinearLayout mStartBtnLayout;
	private CheckBox mCheckboxAgreement;
	private LinearLayout mAgreeLayout;
	/**
	 * Static flag loaded in onCreate from pref_first_start. It only decides whether the analytics
	 * events here are sent.
	 */
	private static boolean mIsFirstRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default font path and font attribute for the Calligraphy library before the
		// layout is inflated.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Roboto-Regular.ttf")
				.setFontAttrId(R.attr.fontPath).build());
		setContentView(R.layout.activity_terms_and_condition);

		mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.mss_game_recorder_plus);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		mStartBtn = (TextView) findViewById(R.id.tnc_start_btn);
		
		mStartBtnIcon = (ImageView)findViewById(R.id.tnc_start_btn_icon);
		// The icon starts dimmed to match the unchecked box.
		mStartBtnIcon.setColorFilter(getResources().getColor(R.color.c_ffffff_40));
		
		mCheckboxAgreement = (CheckBox) findViewById(R.id.tnc_agreement_checkbox);
		mCheckboxAgreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mStartBtn.setTextColor(getResources().getColor(R.color.c_0094b0));
							mStartBtnIcon.clearColorFilter();
							// mStartBtnLayout is assigned further down, so this listener relies on
							// firing only after onCreate has set it.
							mStartBtnLayout.setClickable(true);
						} else {
							mStartBtn.setTextColor(getResources().getColor(R.color.c_0094b0_40));
							mStartBtnIcon.setColorFilter(getResources().getColor(R.color.c_ffffff_40));
							mStartBtnLayout.setClickable(false);
						}
					}
				});

		mAgreeLayout = (LinearLayout) findViewById(R.id.tnc_agreement);
		mAgreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the agreement row flips the box, and the change listener
				// above then updates the button.
				if (mCheckboxAgreement.isChecked() == true) {
					mCheckboxAgreement.setChecked(false);
				} else {
					mCheckboxAgreement.setChecked(true);
				}
			}
		});

		mStartBtnLayout = (LinearLayout) findViewById(R.id.start_layout);
		// Starts unclickable; only the checkbox listener turns it on.
		mStartBtnLayout.setClickable(false);
		
		TextView tv = (TextView) this.findViewById(R.id.tnc_contents);

		// Used as-is if getCountryCode throws.
		String country_code = "us";
		
		try{
			country_code = DeviceUtil.getCountryCode(this);
			SLog.i("TRACE::TermsAndConditionActivityn::country_code -> "+ country_code);
		}catch(Exception e){
			SLog.e("Exception occured at TermsAndConditionActivityn: "+ e);
		}
		
		// Looks up a string named tnc_ plus the code, so "de" gives tnc_de. getIdentifier returns
		// 0 when no such string exists, which falls back to tnc_us.
		int resourceId = this.getResources().getIdentifier("tnc_"+ country_code, "string", this.getPackageName());
		
		if(resourceId == 0){
			SLog.i("TRACE::TermsAndConditionActivityn::using default T&C");
			resourceId = this.getResources().getIdentifier("tnc_us", "string", this.getPackageName());
		}
		
		tv.setText(resourceId);
		
		mIsFirstRun = CommonUtil.getSharedPreferenceBoolean(this, "pref_first_start", true);
		
		if(mIsFirstRun)
		{
			GoogleAnalyticsManager.getInstance(getApplicationContext()).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_INITIAL, Analytics.VALUE_ANALY_EVENT_ENTER, Analytics.VALUE_ANALY_LABEL_AGREEMENT);
			TapjoyManager.getInstance(getApplicationContext()).sendTermsAndCondition();
		}
	}

	public void onClickedStart(View v) {
		// Checks the box again before acting, so an unchecked state never moves on.
		if (mCheckboxAgreement.isChecked()) {
			
			
			if(mIsFirstRun)
			{
				GoogleAnalyticsManager.getInstance(getApplicationContext()).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_INITIAL, Analytics.VALUE_ANALY_EVENT_ENTER, Analytics.VALUE_ANALY_LABEL_HOME);
				TapjoyManager.getInstance(getApplicationContext()).sendEnterFirstHome();
			}
				
			// Clearing this flag ends the first-start flow for all later launches.
			CommonUtil.putSharedPreferenceBoolean(this,
					"pref_first_start", false);
			startActivity(new Intent(this, GamelistActivity.class));
			finish();
		}

	}
}
