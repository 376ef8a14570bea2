/*
 * Collects a title and description for uploading one local recorded video to YouTube and shows a
 * preview card of that video. The "filename" argument is read in onCreateView, and onViewCreated
 * looks up its LocalVideoMetaData, fills the preview, and attaches watchers that keep the title to
 * 70 and the description to 500 characters. The title watcher turns the host's upload menu on or
 * off through YoutubeUploadActivity.changeOptionMenuStatus. Choosing the upload item passes the
 * file URI, title and description to the host's beginUpload and sends share analytics. The host
 * activity must be a YoutubeUploadActivity.
 */
package com.sec.game.gamecastglobal.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.AnalyticsUtil;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

public class YoutubeUploadFragment extends Fragment {
	EditText etTitleContent;
	EditText etDescriptionContent;
	
	TextView tvCnt;
	TextView tvTitleHeader;
	
	TextView tvGameTitle;
	TextView tvSize;
	TextView tvTitle;
	ImageView ivMain;
	TextView tvPlaytime;
	TextView tvIsNew;
	TextView tvDescriptionGuide;

	/**
	 * Read from the arguments in onCreateView, which runs before onViewCreated uses it for the
	 * lookup; it defaults to "".
	 */
	String filename;
	/**
	 * Loaded in onViewCreated; the upload handler and getMetaData read it afterwards.
	 */
	LocalVideoMetaData metaData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Keeps this fragment object across activity recreation, so filename and metaData stay set
		// while the views are inflated again.
		setRetainInstance(true);
		
		setHasOptionsMenu(true);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		View rootView = inflater.inflate(R.layout.activity_youtube_upload,
				container, false);
				
		filename = this.getArguments().getString("filename", "");
		return rootView;
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		activity.getWindow().setBackgroundDrawable(
				(ColorDrawable) getActivity().getResources().getDrawable(
						R.color.background_case1));

	}

	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		metaData = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(getActivity(), filename);

		
		tvTitle = (TextView)view.findViewById(R.id.tv_videolist_title);
		tvTitleHeader = (TextView)view.findViewById(R.id.tv_youtube_upload_inner1_title);
		tvSize = (TextView)view.findViewById(R.id.tv_videolist_size);
		tvGameTitle = (TextView)view.findViewById(R.id.tv_videolist_gametitle);
		ivMain = (ImageView)view.findViewById(R.id.imgview_videolist_main);
		tvPlaytime = (TextView)view.findViewById(R.id.tv_videolist_playtime);
		tvIsNew = (TextView)view.findViewById(R.id.tv_videolist_new);


		
		etTitleContent = (EditText)view.findViewById(R.id.et_youtube_upload_inner1_content);
		etDescriptionContent = (EditText)view.findViewById(R.id.et_youtube_upload_inner2_content);
		tvCnt = (TextView)view.findViewById(R.id.tv_youtube_upload_inner2_cnt);
		// Shows the starting count; the description watcher later writes the same count with a
		// leading space.
		tvCnt.setText("("+etDescriptionContent.getText().length()+"/500)");
		
		tvDescriptionGuide = (TextView)view.findViewById(R.id.tv_youtube_upload_inner3_content);
		// Display title strips a ".mp4" suffix and then a "GameRecorder_" prefix. Example:
		// "GameRecorder_clip.mp4" becomes "clip"; a null name is shown as is.
		String newFileName = metaData.getFileName();
		if (newFileName != null) {
			if (newFileName.endsWith(".mp4")) {
				newFileName = newFileName.substring(0, newFileName.length() - 4);
			}
			if (newFileName.startsWith("GameRecorder_")) {
				newFileName = newFileName.substring("GameRecorder_".length(), newFileName.length());
			}
		}
		tvTitle.setText(newFileName);
		tvGameTitle.setText(metaData.getGameTitle());
		
		tvSize.setText(CommonUtil.getSizeFromByte(metaData.getFilelength(), true));
		
		tvPlaytime.setText(CommonUtil.changeTimeIntToString(metaData.getRunningTime(), ":"));
		
		// The new tag is shown only for a positive isNew value and is otherwise removed from
		// layout.
		if(metaData.getIsNew() > 0) {
			tvIsNew.setVisibility(View.VISIBLE);
		} else {
			tvIsNew.setVisibility(View.GONE);
		}
		
		// A width of 0 lets Picasso scale the thumbnail to the item height while keeping its
		// aspect ratio.
		Picasso.with(getActivity()).load(new File(metaData.getAbsoluteThumbFileName(getActivity())))
		.resize(0, (int) getActivity().getResources().getDimension(R.dimen.videolist_view_item_img_height))
		.into(ivMain);

		
		// The guide text is prefixed with a reference mark and a tab.
		String guideText = "\u203B\t" + view.getContext().getString(R.string.MIDS_GC_BODY_PROTECT_YOUR_PERSONAL_INFO_AND_PASSWORD_WHEN_YOU_UPLOAD_VIDEOS);
		tvDescriptionGuide.setText(guideText);
		
		
		// Rejects input beyond the limit by restoring the previous text and updates the title header.
		etTitleContent.addTextChangedListener(new TextWatcher() {
			// Snapshot of the text and change start taken in beforeTextChanged, used to undo an
			// edit that goes over the limit.
			String beforeText = "";
			int beforePosition = 0;
			int currentPosition = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s.toString();
				beforePosition = start;
			}

			@Override
			public void afterTextChanged(Editable s) {
	                // The watcher detaches itself so its own setText call does not re-enter it,
	                // and it is attached again at the end.
	                etTitleContent.removeTextChangedListener(this);
	                final int maxLength = 70;
	                // Acts only when the callback text is the field's current text.
	                if (etTitleContent.getText().toString().equals(s.toString())) {	
						((YoutubeUploadActivity)getActivity()).changeOptionMenuStatus(true);

	                    if (s.length() > maxLength) {
	                    	
	                    	if(getActivity() != null) {
								Toaster.makeText(getActivity().getApplicationContext(),
	                    			String.format(getString(R.string.MIDS_GC_TPOP_MAXIMUM_NUMBER_OF_CHARACTERS_HPD_EXCEEDED),
	                            maxLength), Toast.LENGTH_SHORT).show();
	                    	}
	                    	
	                    	// Reverts only when the edit did not shrink the text, restoring the
	                    	// snapshot and putting the cursor where the change began. Example: 70
	                    	// characters plus 1 typed gives 71, so the 70-character text is
	                    	// restored.
	                    	if(beforeText.length() <= s.length()) {
		                        currentPosition = beforePosition;
		                    	etTitleContent.setText(beforeText);
			                    etTitleContent.setSelection(currentPosition);
	                    	}
	                    }
	                    
	                    
	                    
	                    // An empty or whitespace-only title, or one still over 70 because no
	                    // revert happened, shows the required header and disables upload.
	                    if (etTitleContent.getText().toString().trim().length() == 0 ||
		                		etTitleContent.length() > maxLength) {

	                    	tvTitleHeader.setText(R.string.MIDS_GC_HEADER_TITLE_HREQUIRED_ABB);

							((YoutubeUploadActivity)getActivity()).changeOptionMenuStatus(false);
		                } else {
		                	// The header uses the title label cut before its colon, when the colon
		                	// is not the first character.
		                	String trimTitle = getString(R.string.MIDS_GC_POP_TITLE_C);
		                	int indexDot = trimTitle.indexOf(":");
		                	if(indexDot > 0) {
		            			trimTitle = trimTitle.substring(0, indexDot);
		            		}
		                	tvTitleHeader.setText(trimTitle);
		                	

	    					((YoutubeUploadActivity)getActivity()).changeOptionMenuStatus(true);

	                    }

	                }
	                etTitleContent.addTextChangedListener(this);   
	            
			
			}
		});
		

		
		// Rejects input beyond the limit by restoring the previous text and updates the counter.
		etDescriptionContent.addTextChangedListener(new TextWatcher() {
			String beforeText = "";
			int beforePosition = 0;
			int currentPosition = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s.toString();
				beforePosition = start;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Works like the title watcher with a 500-character limit, but does not touch the
				// upload menu.
				etDescriptionContent.removeTextChangedListener(this);
	                final int maxLength = 500;
	                if (etDescriptionContent.getText().toString().equals(s.toString())) {	
	                    if (s.length() > maxLength) {
	                    	
	                    	if(getActivity() != null) {
	                                    		Toaster.makeText(getActivity().getApplicationContext(),
				                    			String.format(getString(R.string.MIDS_GC_TPOP_MAXIMUM_NUMBER_OF_CHARACTERS_HPD_EXCEEDED), maxLength), Toast.LENGTH_SHORT).show();
	                    	}
	                    	
	                    	if(beforeText.length() <= s.length()) {
		                        currentPosition = beforePosition;
		                    	etDescriptionContent.setText(beforeText);
			                    etDescriptionContent.setSelection(currentPosition);
	                    	}
	                       
	                    } 
	                }
	                // The counter is refreshed after every edit, including after a revert, so it
	                // shows the kept length.
	                tvCnt.setText(" (" + etDescriptionContent.length() + "/500)");
	                etDescriptionContent.addTextChangedListener(this); 
		         
			
			}
			
		});
	    
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_upload:
			// The item is disabled so the upload cannot be sent twice; this fragment does not
			// enable it again.
			item.setEnabled(false);
			
			SLog.d("Title CONTENT :" + etTitleContent.getText().toString());
			SLog.d("Description CONTENT :" + etDescriptionContent.getText().toString());
			SLog.d("FILE :" + metaData.getAbsolutePath());
			
			// The upload source is a file URI built from the video's absolute path.
			Uri uriFileToUpload = Uri.fromFile(new File(metaData.getAbsolutePath()));
			String titleToSubmit = etTitleContent.getText().toString();
			String descriptionToSubmit = etDescriptionContent.getText().toString();

			YoutubeUploadActivity youtubeUploadActivity = (YoutubeUploadActivity)getActivity();
			youtubeUploadActivity.beginUpload(uriFileToUpload, titleToSubmit, descriptionToSubmit);
			// The game name for analytics is resolved from the package and title before the share
			// event is sent to both trackers.
			String localEnGameName = AnalyticsUtil.getAnalyticsGameName(getActivity(), metaData.getPkgName(), metaData.getGameTitle());
			
			GoogleAnalyticsManager.getInstance(getActivity()).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_SHARE, Analytics.VALUE_ANALY_EVENT_CLICK, localEnGameName);
			TapjoyManager.getInstance(getActivity()).sendShareClick();

			break;
		default:
			break;
		}
		// Every item, including upload, is also passed on to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();	
	}

	
	public LocalVideoMetaData getMetaData() {
		return metaData;
	}


}
