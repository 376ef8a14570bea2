/*
 * Shows a full-screen, transparent, undimmed dialog for when no games are listed. It offers store
 * buttons and an underlined link that opens RegisterGamelistActivity. onViewCreated wires the
 * listeners and hides the content until the first layout pass, when the global layout listener
 * plays the opening animations; the close button plays the closing ones. A registration result
 * (code 99 plus a success extra) is stored in onActivityResult and checked in onResume. If games
 * are now installed, the dialog dismisses itself, and onDismiss uses needRefreshList and the
 * first-access preference to decide whether GamelistActivity refreshes its list. The host activity
 * must be a GamelistActivity, since it is cast to one.
 */
package com.sec.game.gamecastglobal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.StoreChoiceHelper;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.RegisterGamelistActivity;
import com.sec.game.gamecastglobal.activity.util.InappAnimation;

import java.util.List;

public class GamelistNogameFragment extends DialogFragment {

	/**
	 * Set in onAttach; onDismiss casts it to GamelistActivity to refresh the host list.
	 */
	Activity parentActivity;
	ImageButton ibClose;

	// RelativeLayout
	RelativeLayout ibRelLayout;

	// Button
	Button storeBtn1, storeBtn2;

	ImageView iconIv, exitIv;

	RelativeLayout vBackground;
	RelativeLayout contentView;
	/**
	 * Set from the registration result in onActivityResult and consumed once by onResume.
	 */
	boolean resultRegSuccess = false; // for refresh installed gamelist
	/**
	 * True only when onResume found installed games and dismissed the dialog; onDismiss reads it
	 * to choose the forced-refresh branch, then clears it.
	 */
	boolean needRefreshList = false;

	// popup animation
	InappAnimation animation = null;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		parentActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// With retain instance off, the branch in onDestroyView that clears the dismiss message
		// never runs for this fragment.
		setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_gamelist_empty,
				container, false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before the lookup, so a later resume does not repeat the check
		// unless a new registration result arrives.
		if (resultRegSuccess) {

			resultRegSuccess = false;

			refreshInstalledGameList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is compared; any request code with result 99 and a true extra marks
		// the registration as successful.
		if (resultCode == 99) {

			if (data != null) {
				resultRegSuccess = data.getBooleanExtra(
						"pref_installedgamelist_registered_success", false);
			}
		}
	}

	private void refreshInstalledGameList() {
		SLog.d("kerseok", "refreshInstalledGameList");
		List<GamePackageInfo> installedGameList = GamePackageManager.getInstance(
				getActivity().getApplicationContext()).getInstalledGameList();

		// A null or empty list leaves the dialog open. Any installed game sets needRefreshList
		// before dismiss(), so onDismiss takes the forced-refresh branch.
		if (installedGameList != null && installedGameList.size() > 0) {
			needRefreshList = true;
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();

		if (dialog != null && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// After a successful registration, the first-access preference is forced back to true and
		// the host list is always refreshed. Otherwise the host refreshes only while the
		// preference reads true (true when unset), and it is then set to false. Example: first
		// plain dismissal reads true, writes false and refreshes; the next reads false and skips
		// the refresh.
		if (needRefreshList) {
			needRefreshList = false;

			CommonUtil.putSharedPreferenceBoolean(
					parentActivity,
					"pref_first_access_to_application", true);

			if (parentActivity != null) {
				((GamelistActivity) parentActivity).refreshList();
			}

		} else {
			if (parentActivity != null) {
				if (CommonUtil.getSharedPreferenceBoolean(
						parentActivity,
						"pref_first_access_to_application", true)) {
					CommonUtil
							.putSharedPreferenceBoolean(
									parentActivity,
									"pref_first_access_to_application",
									false);

					((GamelistActivity) parentActivity).refreshList();
				}
			}
		}
		// Runs on every dismissal while attached, whichever branch was taken above.
		if (getActivity() != null) {
			((GamelistActivity) getActivity()).restoreViewtype();
		}
		super.onDismiss(dialog);
	}

	/**
	 * Self reference used by the link listener so the registration result returns to this
	 * fragment's onActivityResult.
	 */
	DialogFragment mFrag = this;

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		// content view
		contentView = (RelativeLayout) rootView.findViewById(R.id.relLayout_nogamelist_content);

		// RelativeLayout
		ibRelLayout = (RelativeLayout) rootView.findViewById(R.id.relLayout_nogamelist_exit);

		// ImageButton
		ibClose = (ImageButton) rootView.findViewById(R.id.ib_nogamelist_exit);

		// ImageView
		iconIv = (ImageView) rootView.findViewById(R.id.iv_nogamelist_icon);
		// Looked up inside the exit layout rather than the root view.
		exitIv = (ImageView) ibRelLayout.findViewById(R.id.iv_nogamelist_icon_exit);

		// Button
		storeBtn1 = (Button) rootView.findViewById(R.id.app_store_choice_btn1);
		storeBtn2 = (Button) rootView.findViewById(R.id.app_store_choice_btn2);

		// background view
		vBackground = (RelativeLayout) rootView.findViewById(R.id.relLayout_gamelist_empty);

		ibClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (animation == null) {
					animation = new InappAnimation((GamelistActivity) getActivity());
				}

				// A running rectangle animator means an open or close animation is in progress, so
				// the click is only logged.
				if (animation.recAnimator != null && animation.recAnimator.isRunning()) {
					SLog.d("kerseok", "animation is now running! : InstalledGame");
				} else {
					animation.startCircleAnimation(ibRelLayout, ibClose, vBackground, Define.ANIMATION_MODE.END_POPUP_GAMELIST);

					animation.startRecButtonAnimation(iconIv, exitIv, ibClose, getDialog(), Define.ANIMATION_MODE.END_POPUP_GAMELIST);

				}
			}
		});

		// choice btn
		int index = CommonUtil.getSharedPreferenceInt(getActivity(), "store_chooser_index", -1);

		if (index != -1) {

			switch (index) {

			case 0:
				storeBtn1.setVisibility(View.VISIBLE);
				storeBtn2.setVisibility(View.GONE);
				break;

			case 1:
				storeBtn1.setVisibility(View.GONE);
				storeBtn2.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}

		storeBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jumpToStore(0);
			}
		});

		storeBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jumpToStore(1);
			}
		});

		// Applied after the saved choice, so a store that is not installed stays hidden even if
		// preferred. For example, with index 0 and no market app installed, both buttons end up
		// gone.
		if (!StoreChoiceHelper.isPlayStoreInstalled(getActivity())) {

			storeBtn1.setVisibility(View.GONE);
		}

		if (!StoreChoiceHelper.isGalaxyAppsInstalled(getActivity())) {

			storeBtn2.setVisibility(View.GONE);
		}

		TextView tv = (TextView) rootView.findViewById(R.id.tv_gamelist_noitem_link);
		// Wraps the localized string in an underline tag so it reads as a link.
		tv.setText(Html.fromHtml("<u>" + getString(R.string.MIDS_GC_BODY_CANNOT_FIND_YOUR_INSTALLED_GAME_Q) + "</u>"));
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mFrag != null) {
					mFrag.startActivityForResult(new Intent(v.getContext(), RegisterGamelistActivity.class),
							99);
				}
			}
		});

		// Hidden until the first layout pass; the toast animation started from the layout listener
		// is what brings it in.
		contentView.setVisibility(View.INVISIBLE);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

		// Transparent, full-screen and undimmed, so the popup's own background view and animations
		// define how it looks.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Maps the button index to a store URI: 0 gives a market: search URI and 1 gives the second
	 * store's main page.
	 */
	private void jumpToStore(int index) {

		String uri = "";

		switch (index) {

		case 0:
			uri = "market://search?";
			break;

		case 1:
			uri = "samsungapps://MainPage/";
			break;

		default:
			break;
		}

		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse(uri));
			// Opens the store in its own task and allows intents to reach packages in the stopped
			// state.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

			startActivity(intent);
		} catch (Exception e) {
			SLog.e("RYAN :: " + e);
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			// Removed on the first callback, so the opening animation runs once instead of on
			// every later layout pass.
			contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			SLog.d("kerseok", "onGlobalLayout : InstalledGame");

			if (animation == null) {
				animation = new InappAnimation((GamelistActivity) getActivity());
			}

			if (animation.recAnimator != null && animation.recAnimator.isRunning()) {
				SLog.d("kerseok", "animation is now running! : InstalledGame");
			} else {
				// Opening sequence: circle and button animations, then the toast animation that
				// slides in the hidden content.
				animation.startCircleAnimation(ibRelLayout, ibClose, vBackground, Define.ANIMATION_MODE.START_POPUP_GAMELIST);

				animation.startRecButtonAnimation(iconIv, exitIv, ibClose, getDialog(), Define.ANIMATION_MODE.START_POPUP_GAMELIST);

				// start toast animation
				animation.startToastAnimation(contentView, 40.0F, 0);
			}
		}
	};
}
