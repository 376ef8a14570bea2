/*
 * Shows a country-specific terms-and-conditions text in a scrollable TextView. The text is chosen
 * in onResume by building a string-resource name from the device country code. It falls back to
 * the "us" variant when the country has no resource or the lookup throws.
 */
package com.sec.game.gamecastglobal.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class VersionInfoTermsAndConditionActivity extends CommonActivity {
	
	private ActionBar mActionBar = null;
	TextView tvTermsAndConditionContent = null;
	
	@Override 
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

		setContentView(R.layout.activity_versioninfo_terms_and_condition); 
		
		mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.MIDS_GC_BODY_TERMS_AND_CONDITIONS);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		tvTermsAndConditionContent = (TextView)findViewById(R.id.setting_versioninfo_terms_and_conditions_content);
	    tvTermsAndConditionContent.setMovementMethod(new ScrollingMovementMethod());    
		  
		// This stays "us" if DeviceUtil throws, so the fallback resource is requested directly.
		String country_code = "us";
		try
		{
			country_code = DeviceUtil.getCountryCode(this);
			SLog.i("DEV::" + "TermsAndConditionActivity" + "n::country_code -> " + country_code);
		}
		catch(Exception e)
		{
			SLog.e("Exception occured at TermsAndConditionActivity" + "n: " + e);
		}

		// getIdentifier returns 0 when no string resource has that name. For example, a code "xx"
		// with no tnc_xx falls through to tnc_us.
		int resourceId = getResources().getIdentifier("tnc_" + country_code, "string", getPackageName());
		if (resourceId == 0) {
			SLog.i("DEV::" + "TermsAndConditionActivity" + "n::using default T&C");
			resourceId = getResources().getIdentifier("tnc_" + "us", "string", getPackageName());
		}
		
		// This is the int overload, so the ID is resolved as a string resource. If tnc_us were
		// absent too, ID 0 would raise Resources.NotFoundException.
		tvTermsAndConditionContent.setText(resourceId);
	}
}
