/*
 * Shows the bundled asset announcement/opensource.txt as plain, self-scrolling text. It reuses the
 * terms-and-conditions layout and content view ID and sets only a different action-bar title.
 * onCreate sets the default font and the title. onResume re-reads the whole asset through
 * loadAssetTextAsString each time the screen resumes.
 */
package com.sec.game.gamecastglobal.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class VersionInfoOpenSourceLicenseActivity extends CommonActivity {
	
	private ActionBar mActionBar = null;
	TextView tvOpenSourceLicenseContent = null;
	
	@Override 
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// initDefault sets the default Calligraphy font configuration, here Roboto Regular, before
		// the layout is inflated.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

		setContentView(R.layout.activity_versioninfo_terms_and_condition); 
		
		mActionBar = getSupportActionBar();
		mActionBar.setTitle(R.string.MIDS_GC_BODY_OPEN_SOURCE_LICENSE);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		tvOpenSourceLicenseContent = (TextView)findViewById(R.id.setting_versioninfo_terms_and_conditions_content);
		// ScrollingMovementMethod lets the TextView scroll long text itself, without a ScrollView.
		tvOpenSourceLicenseContent.setMovementMethod(new ScrollingMovementMethod());

		String strTmp = loadAssetTextAsString(this, "announcement/opensource.txt");

		tvOpenSourceLicenseContent.setText(strTmp);
	}
	
	/**
	 * Joins the asset's lines with '\n' and inserts a separator only between lines, so "a\nb\n"
	 * yields "a\nb" with no trailing newline. readLine also strips "\r\n" endings. If opening or
	 * reading throws, result is never assigned, so the caller gets an empty string and the view
	 * shows nothing.
	 */
	private String loadAssetTextAsString(Context context, String name) {
		BufferedReader in = null;
		String result = "";
		try {
			StringBuilder buf = new StringBuilder();
			// InputStreamReader without a charset uses the platform default, which is UTF-8 on
			// Android.
			InputStream is = context.getAssets().open(name);
			in = new BufferedReader(new InputStreamReader(is));

			String str;
			boolean isFirst = true;
			while ( (str = in.readLine()) != null ) {
				if (isFirst) {
					isFirst = false;
				} else {
					buf.append('\n');
				}
				buf.append(str);
			}
			
			result = buf.toString();
		} catch (IOException e) {
			SLog.e("Error opening asset " + name);
		} finally {
			// in is null when open() itself failed. Closing the BufferedReader also closes the
			// wrapped asset stream.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					SLog.e("Error closing asset " + name);
				}
			}
		}
		return result;
	}
}
