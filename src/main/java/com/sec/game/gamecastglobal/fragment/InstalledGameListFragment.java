/*
 * Shows installed games in a full-screen, transparent dialog laid out as a three-column grid,
 * retained across configuration changes. refreshInstalledGameList reads the installed list from
 * GamePackageManager, and AddItem rebuilds the adapter's static mItems list and notifies the
 * RecyclerView. The footer link opens RegisterGamelistActivity; a result with code 99 and a true
 * success extra makes onResume reload the grid. The grid stays hidden until the first layout pass,
 * when the opening animations start. On dismissal, the first-access preference decides whether
 * GamelistActivity refreshes, and its view type is restored.
 */
package com.sec.game.gamecastglobal.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.RegisterGamelistActivity;
import com.sec.game.gamecastglobal.activity.util.InappAnimation;
import com.sec.game.gamecastglobal.data.GameItem;
import com.sec.game.gamecastglobal.data.InstalledGamelistAdapter;

import java.util.List;

public class InstalledGameListFragment extends DialogFragment {

	private static final String TAG = "RYAN";

	ImageButton ibCancel;
	RelativeLayout ibRelLayout;
	RecyclerView view;
	TextView mFooter;
	ImageView iconIv, exitIv;
	RelativeLayout vBackground;
	/**
	 * Set from the registration result and consumed once by onResume to reload the grid.
	 */
	boolean resultRegSuccess = false;

	/**
	 * Created lazily and shared by the opening and closing animations, so the running check can
	 * block overlapping runs.
	 */
	InappAnimation animation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes; onDestroyView clears the dismiss message so
		// tearing down the view then does not dismiss the dialog.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_installedgamelist,
				container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {

		SLog.d(TAG, "onViewCreated() / _view -> " + rootView);

		super.onViewCreated(rootView, savedInstanceState);

		view = (RecyclerView) rootView.findViewById(R.id.view_installedgamelist_items);

		// ImageButton
		ibCancel = (ImageButton) rootView.findViewById(R.id.ib_installedgamelist_exit);

		// RelativeLayout
		ibRelLayout = (RelativeLayout) rootView.findViewById(R.id.relLayout_installedgamelist_exit);

		// ImageView
		iconIv = (ImageView) ibRelLayout.findViewById(R.id.iv_installedgamelist_icon);
		exitIv = (ImageView) ibRelLayout.findViewById(R.id.iv_installedgamelist_icon_exit);

		// background view
		vBackground = (RelativeLayout) rootView.findViewById(R.id.relLayout_installedgamelist);

		// The footer text sits in an included layout, so it is found inside that container.
		mFooter = (TextView) rootView.findViewById(R.id.installedGameList_footer).findViewById(
				R.id.textView_footer);

		view.setHasFixedSize(true);

		// GridLayout: first and last rows span the full width
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
		// Positions 0 and itemCount-1 take all three spans; the rest take one each. Example: with
		// 8 items, positions 0 and 7 are full width and 1 to 6 fill two rows of three.
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return (position == 0 || position == view.getAdapter().getItemCount() - 1) ? 3 : 1;
			}
		});

		view.setLayoutManager(mLayoutManager);

		// Must be attached before refreshInstalledGameList, because AddItem notifies
		// view.getAdapter().
		view.setAdapter(new InstalledGamelistAdapter(getActivity(), getDialog(), this));

		ibCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SLog.d("kersoek", "ibCancel CLICK!");
				if (animation == null) {
					animation = new InappAnimation((GamelistActivity) getActivity());
				}

				// A running rectangle animator means an open or close animation is in progress, so
				// the click is ignored.
				if (animation.recAnimator != null && animation.recAnimator.isRunning()) {
					SLog.d("kerseok", "animation is now running! : InstalledGame");
				} else {
					animation.startCircleAnimation(ibRelLayout, ibCancel, vBackground, Define.ANIMATION_MODE.END_POPUP_GAMELIST);
					animation.startRecButtonAnimation(iconIv, exitIv, ibCancel, getDialog(), Define.ANIMATION_MODE.END_POPUP_GAMELIST);

				}
			}
		});

		mFooter.setText(Html.fromHtml("<u>" + getString(R.string.MIDS_GC_BODY_CANNOT_FIND_YOUR_INSTALLED_GAME_Q)
				+ "</u>"));
		mFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivityForResult(new Intent(v.getContext(), RegisterGamelistActivity.class),
						99);
			}
		});

		refreshInstalledGameList();

		// Hidden until layout; the global layout listener starts the toast animation that reveals
		// it.
		view.setVisibility(RecyclerView.INVISIBLE);
		
		view.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Called from onViewCreated and from onResume after a successful registration; each call
	 * replaces the whole grid contents.
	 */
	void refreshInstalledGameList() {

		List<GamePackageInfo> gamePackageList = GamePackageManager.getInstance(getActivity().getApplicationContext())
				.getInstalledGameList();
		SLog.d(TAG, "onCreateView() / gamePackageList -> " + gamePackageList.size());
		AddItem(gamePackageList);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		SLog.d("kerseok", "getactivity :" + getActivity());
		// The preference reads true when unset; the first dismissal writes false and refreshes the
		// host, while later ones only restore the view type.
		if (getActivity() != null) {
			if (CommonUtil.getSharedPreferenceBoolean(getActivity(),
					"pref_first_access_to_application", true)) {
				CommonUtil.putSharedPreferenceBoolean(getActivity(),
						"pref_first_access_to_application", false);
				((GamelistActivity) getActivity()).refreshList();
			}
			((GamelistActivity) getActivity()).restoreViewtype();
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();

		// True for this fragment, since onCreate retains the instance.
		if (dialog != null && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The grid is reloaded before the flag is cleared, so it is consumed once per registration
		// result.
		if (resultRegSuccess) {
			refreshInstalledGameList();
			resultRegSuccess = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		SLog.d("kerseok", "onActivityResult :" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is compared; the request code is not checked.
		if (resultCode == 99) {

			if (data != null) {
				resultRegSuccess = data.getBooleanExtra(
						"pref_installedgamelist_registered_success", false);

				SLog.d("kerseok", "onActivityResult resultRegSuccess:" + resultRegSuccess);
			}
		}
	}

	/**
	 * Does nothing before onViewCreated has set the RecyclerView. Otherwise it clears the
	 * adapter's class-level item list and refills it in input order, one GameItem per package with
	 * 0 and false. Every adapter instance reads that same list.
	 */
	public void AddItem(List<GamePackageInfo> datas) {

		if (view == null) {
			SLog.d(TAG, " NULL :" + view);
		} else {

			GameItem item = null;
			InstalledGamelistAdapter.mItems.clear();
			for (GamePackageInfo data : datas) {
				item = new GameItem(data.getIcon(), data.getGameName(), 0, false, data.getPackageName());
				InstalledGamelistAdapter.mItems.add(item);
			}
			view.getAdapter().notifyDataSetChanged();
		}
	}
	
	//for popup animation
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			// Removed on the first callback, so the opening animation plays only once.
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			if (animation == null) {
				animation = new InappAnimation((GamelistActivity) getActivity());
			}

			// Starts the opening sequence only if no rectangle animation is running; the toast
			// animation reveals the grid.
			if (animation.recAnimator == null || !animation.recAnimator.isRunning()) {
				animation.startCircleAnimation(ibRelLayout, ibCancel, vBackground, Define.ANIMATION_MODE.START_POPUP_GAMELIST);

				animation.startRecButtonAnimation(iconIv, exitIv, ibCancel, getDialog(), Define.ANIMATION_MODE.START_POPUP_GAMELIST);

				// start toast animation
				animation.startToastAnimation(view, 40.0F, 0);
			}
		}
	};
}
