/*
 * Shows the app version and two underlined text links. One link opens the terms-and-conditions
 * screen and the other opens the open-source license screen. Each link starts its screen with an
 * explicit Intent.
 */
package com.sec.game.gamecastglobal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sec.game.gamecast.common.utility.VersionUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;

public class VersionInfoActivity  extends CommonActivity {

	TextView mVersion;
	TextView mTermsAndCondition;
	TextView mOpenSourceLicense;
	Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versioninfo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The activity is kept in a field so the anonymous click listeners below can pass it as
		// the Intent context.
		mActivity = this;
		
		mVersion = (TextView) findViewById(R.id.setting_version_text);
		// The prefix is concatenated directly, so a version string X is shown as "v.X".
		mVersion.setText("v." + VersionUtil.getNowVersion(this));

		mTermsAndCondition = (TextView) findViewById(R.id.setting_terms_and_condition_link);
		// The localized string is wrapped in <u> and parsed as HTML to make it look like a link.
		// Any markup characters in a translation would be interpreted, not shown.
		mTermsAndCondition.setText(Html.fromHtml("<u>" + getString(R.string.MIDS_GC_BODY_TERMS_AND_CONDITIONS) + "</u>"));
		mTermsAndCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VersionInfoTermsAndConditionActivity.class);
				startActivity(intent);
			}
		});

		mOpenSourceLicense = (TextView) findViewById(R.id.setting_open_source_license_link);
		mOpenSourceLicense.setText(Html.fromHtml("<u>" + getString(R.string.MIDS_GC_BODY_OPEN_SOURCE_LICENSE) + "</u>"));
		mOpenSourceLicense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VersionInfoOpenSourceLicenseActivity.class);
				startActivity(intent);
			}
		});
	}
}
