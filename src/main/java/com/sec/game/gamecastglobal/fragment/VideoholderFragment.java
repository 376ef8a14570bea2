/*
 * Shows the recorded videos of one game package, or of every game when the "packagename" argument
 * is GAMELIST_ALL, as a vertical RecyclerView with sticky section headers. onViewCreated binds the
 * list and the record button; onResume then either rebuilds the adapter through refreshList or
 * just rebinds it through refreshAdapter, depending on reload and package flags kept in shared
 * preferences. onPause writes the checkbox mode and action bar mode back to those preferences.
 * onPrepareOptionsMenu and runBackPress read the adapter's selection state to pick the action bar
 * mode or leave selection mode. Item lists and checked counts are read through static
 * VideolistAdapter calls, so they come from state shared by that class rather than from this
 * instance.
 */
package com.sec.game.gamecastglobal.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.eowise.recyclerview.stickyheaders.DrawOrder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.data.VideolistAdapter;
import com.sec.game.gamecastglobal.data.VideolistHeaderAdapter;

public class VideoholderFragment extends Fragment {
    /**
     * Null until refreshList or refreshAdapter builds it; onPrepareOptionsMenu, runBackPress and
     * onPause each check for null before using it.
     */
    public VideolistAdapter videoListAdapter;
    /**
     * Set in onViewCreated; enableLbRec does nothing while it is still null.
     */
    ImageButton ibRec;

    /**
     * This instance's list view, set in onViewCreated; refreshList only checks it for null.
     */
    public RecyclerView view;

    /**
     * The sticky header decoration currently on the list; refreshAdapter removes it before adding
     * a new one.
     */
    private StickyHeadersItemDecoration topHeader;

    /**
     * Set by onPause when the screen went off while the activity was not finishing; the next
     * onResume skips its refresh once and then clears it.
     */
    boolean mIsScreenOuted = false;

    /**
     * Turns on the options menu so onCreateOptionsMenu and onPrepareOptionsMenu are called for
     * this fragment.
     */
    public VideoholderFragment() {
        setHasOptionsMenu(true);
    }

    enum ANIMATION_MODE {
        START_SCROLLING, END_SCROLLING
    }

    /**
     * Needs the "packagename" argument; GAMELIST_ALL is mapped to null, and that null is what the
     * adapter receives to list every game.
     */
    public String getPackageName() {
        String packageName = this.getArguments().getString("packagename");

        if (packageName.equals(Define.GAMELIST_ALL)) {
            packageName = null;
        }
        return packageName;
    }

    public boolean getIsDeeplink() {
        return this.getArguments().getBoolean("isdeeplink", false);
    }

    /**
     * Returns true for the "empty" marker, the delete and favorite markers, any target when this
     * fragment lists all games, or an exact package match. Example: with a fragment for package A,
     * target A or "empty" gives true, target B gives false.
     */
    public boolean checkValidPackageName(String _targetPackageName) {
        String packageName = this.getArguments().getString("packagename");

        if (_targetPackageName.equals("empty")
                || packageName.equals(Define.GAMELIST_ALL)
                || _targetPackageName.equals(Define.GAMELIST_DELETE)
                || _targetPackageName.equals(Define.GAMELIST_FAVORITE)) {
            return true;
        }

        if (_targetPackageName.equals(packageName)) {
            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_videolist,
                container, false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getActivity() is already set after super.onAttach, so the window background colour is
        // taken from the attached activity's resources.
        activity.getWindow().setBackgroundDrawable(
                (ColorDrawable) getActivity().getResources().getDrawable(
                        R.color.background_case1));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_videolist, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Chooses the action bar mode each time the menu is prepared; refreshList calls
     * invalidateOptionsMenu so this runs again with the new adapter.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Without an adapter or outside checkbox mode, the bar goes to DEFAULT and the record
        // button is visible only when the host is in GAMELIST_ACTIVITY mode.
        if (videoListAdapter == null) {
            SLog.d("bcy", "VideoholderFragment:onPrepareOptionsMenu:videoListAdapter == null");

            ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.DEFAULT, "");
            if (((CommonActivity) getActivity()).getCurrentActivityMode().equals(CommonActivity.ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY)) {
                enableLbRec(true);
            } else {
                enableLbRec(false);
            }
        } else {

            if (videoListAdapter.isCheckBoxAvailable()) {
                // The count selects the mode: 0 gives NO_CHOICE, 1 gives SINGLE_CHOICE, more gives
                // MULTI_CHOICE, and it is passed as text. Example: 3 checked gives MULTI_CHOICE
                // with "3".
                int cnt = VideolistAdapter.countCheckedItems();
                if (cnt > 1) {
                    ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.VIDEO_SELECT_MULTI_CHOICE, "" + cnt);
                } else if (cnt == 1) {
                    ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.VIDEO_SELECT_SINGLE_CHOICE, "" + cnt);
                } else {
                    ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE, "" + cnt);
                }

                // When every item is checked, the select-all checkbox in the custom action bar
                // view is clicked programmatically.
                if (cnt == videoListAdapter.getItemCount()) {
                    ((CheckBox) CommonActivity.getMainActionBar().getCustomView().findViewById(R.id.cb_cntall)).performClick();
                }

            } else {
                ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.DEFAULT, "");
                if (((CommonActivity) getActivity()).getCurrentActivityMode().equals(CommonActivity.ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY)) {
                    enableLbRec(true);
                } else {
                    enableLbRec(false);
                }

            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The reload flag defaults to true, so a resume with no stored value does a full reload.
        // The package defaults to "empty", which checkValidPackageName accepts.
        boolean reloadRequest = CommonUtil.getSharedPreferenceBoolean(getActivity().getApplicationContext(), "game_video_list_view_reload", true);
        boolean packageCheck = checkValidPackageName(CommonUtil.getSharedPreferenceString(getActivity().getApplicationContext(), "game_list_view_new_package", "empty"));
        SLog.d("bcy", "VideoholderFragment:onResume");
        SLog.d("bcy", "reloadRequest : " + reloadRequest);
        SLog.d("bcy", "packageCheck : " + packageCheck);


        // No refresh follows a screen-off or a phone call during the pause. Otherwise a full
        // rebuild needs both the reload flag and a matching package; if either fails, the existing
        // adapter is only rebound.
        if (mIsScreenOuted == false && SettingData.isPhoneCalledOnPauseAtVideoList(getActivity()) == false) {
            SLog.d("bcy", "mIsScreenOuted : " + mIsScreenOuted);
            SLog.d("bcy", "SettingData.isPhoneCalledOnPauseAtVideoList(getActivity()) : " + SettingData.isPhoneCalledOnPauseAtVideoList(getActivity()));
            if (reloadRequest && packageCheck) {
                refreshList();
                // Clearing the flag makes later resumes only rebind until something stores true
                // again.
                CommonUtil.putSharedPreferenceBoolean(getActivity(), "game_video_list_view_reload", false);
            } else {
                refreshAdapter(false);
            }
        }
        // onResume caused by screen out must be completed.
        mIsScreenOuted = false;

        // The phone-call flag is cleared on every resume, so it affects only the resume right
        // after the call.
        SettingData.setPhoneCalledOnPauseAtVideoList(getActivity(), false);

    }

    @Override
    public void onDestroy() {

        SLog.d("bcy", "VideoholderFragment:onDestroy");
        super.onDestroy();
    }

    public void enableLbRec(boolean _status) {
        if (ibRec != null) {
            if (_status) {
                ibRec.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's layout space, so the screen layout does not shift
                // when it is hidden.
                ibRec.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Order of back handling: leave checkbox mode first, otherwise go up to a declared parent
     * activity, otherwise finish. The deeplink flag changes only the log line.
     */
    public void runBackPress() {

        if (videoListAdapter != null) {
            if (videoListAdapter.isCheckBoxAvailable()) {
                videoListAdapter.initBoxStatus();
                ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.DEFAULT, "");
            } else if (NavUtils.getParentActivityIntent(getActivity()) != null) {
                NavUtils.navigateUpFromSameTask(getActivity());
            } else {
                if (this.getIsDeeplink()) {
                    SLog.d("kerseok", "Deeplink!");
                } else {
                    SLog.d("kerseok", "Non Deeplink!");
                }
                getActivity().finish();
            }
        } else if (NavUtils.getParentActivityIntent(getActivity()) != null) {
            NavUtils.navigateUpFromSameTask(getActivity());
        } else {
            if (this.getIsDeeplink()) {
                SLog.d("kerseok", "Deeplink!");
            } else {
                SLog.d("kerseok", "Non Deeplink!");
            }
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        SLog.d("bcy", "VideoholderFragment:onPause");

        if (videoListAdapter != null) {
            // Stores whether checkbox mode was on; refreshListBeforeTrim writes false here, and -1
            // under "gamelist_actionbar_mode".
            CommonUtil.putSharedPreferenceBoolean(getActivity(), "gamelist_checkbox_available", videoListAdapter.isCheckBoxAvailable());
        } else {
            CommonUtil.putSharedPreferenceBoolean(getActivity(), "gamelist_checkbox_available", false);
        }

        if (getActivity() != null && getActivity().isFinishing() == false &&
                CommonUtil.isScreenOn(getActivity().getApplicationContext()) == false) {
            mIsScreenOuted = true;
        }

        if (((CommonActivity) getActivity()).getCurrentActionBarMode() != null) {
            CommonUtil.putSharedPreferenceInt(getActivity(), "gamelist_actionbar_mode", ((CommonActivity) getActivity()).getCurrentActionBarModeInteger());
        }
    }

    @Override
    public void onViewCreated(View _view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(_view, savedInstanceState);
        // The adapter is not attached here; the onResume that follows attaches it through
        // refreshList or refreshAdapter.
        view = (RecyclerView) _view.findViewById(R.id.lv_videolist);
        ibRec = (ImageButton) _view.findViewById(R.id.ib_recbutton);

        // Resets the stored new package to "empty", which passes checkValidPackageName, before
        // switching fragments. The host must be a GamelistActivity.
        ibRec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GamelistActivity activity = (GamelistActivity) getActivity();
                CommonUtil.putSharedPreferenceString(VideoholderFragment.this.getActivity(), "game_list_view_new_package", "empty");
                activity.replaceFragment(Define.LIST_FRAGMENTS.INSTALLED_GAMES);

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        view.setLayoutManager(layoutManager);

        // Needs the "gametitle" argument, which becomes the activity title.
        getActivity().setTitle(this.getArguments().getString("gametitle"));

    }

    public void refreshList() {
        // Keeps the current checkbox state; the rename and trim variants below pass true to reset
        // it.
        refreshList(false);
    }

    public void refreshListAfterDelete() {
        refreshList(false);
    }

    public void refreshListAfterRename() {
        refreshList(true);
    }

    public void refreshListBeforeTrim() {
        // Clears the stored checkbox and action bar modes before the rebuild, so an onPause-saved
        // selection mode is not restored afterwards.
        CommonUtil.putSharedPreferenceBoolean(getActivity().getApplicationContext(), "gamelist_checkbox_available", false);
        CommonUtil.putSharedPreferenceInt(getActivity().getApplicationContext(), "gamelist_actionbar_mode", -1);

        refreshList(true);
    }

    /**
     * Builds a new adapter for the current package and screen density each time, and returns
     * without effect while the list view is not yet bound.
     */
    private void refreshList(boolean _needInitCheckBox) {

        if (view == null) {
            SLog.d("kerseok", "View is NULL");
        } else {

            SLog.d("kerseok", " getPackageName:" + this.getPackageName());

            int density = getResources().getDisplayMetrics().densityDpi;
            videoListAdapter = new VideolistAdapter((CommonActivity) getActivity(), this.getPackageName(), density, this);

            // When the static item list is empty: in GAMELIST_ACTIVITY mode, the bar is reset and
            // GamelistActivity is refreshed, then the method returns. Otherwise it goes up to a
            // parent if one is declared.
            if (VideolistAdapter.getItems().size() == 0) {
                if (((CommonActivity) getActivity()).getCurrentActivityMode().equals(CommonActivity.ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY)) {
                    ((CommonActivity) getActivity()).changeActionbarMenuSetting(CommonActivity.ACTIONBAR_MENU_MODE.DEFAULT, null);
                    ((GamelistActivity) getActivity()).refreshList();
                    return;
                } else {
                    // This branch has no return, so execution continues and binds the adapter even
                    // after navigating up.
                    if (NavUtils.getParentActivityIntent(getActivity()) != null) {
                        NavUtils.navigateUpFromSameTask(getActivity());
                    }
                }
            }

            if (_needInitCheckBox) {
                // Resets the checkboxes on the newly built adapter, before it is bound and before
                // the menu is prepared again.
                videoListAdapter.initBoxStatusWithNonCheckFlag();
            }

            // Makes onPrepareOptionsMenu recompute the action bar for the new adapter.
            getActivity().invalidateOptionsMenu();
            refreshAdapter(false);

            SLog.d("kerseok", "View is NOT NULL :" + VideolistAdapter.getItems().size());
        }

    }

    /**
     * A new adapter is created only when forced or when none exists; each call in this class
     * passes false.
     */
    private void refreshAdapter(boolean _needReload) {

        if (_needReload || videoListAdapter == null) {
            int density = getResources().getDisplayMetrics().densityDpi;
            videoListAdapter = new VideolistAdapter((CommonActivity) getActivity(), this.getPackageName(), density, this);
        }

        // Needs view to be bound by onViewCreated, since it is used here without a null check.
        view.setAdapter(videoListAdapter);
        videoListAdapter.notifyDataSetChanged();
        // Drops the previous header decoration so repeated refreshes do not stack headers on the
        // list.
        view.removeItemDecoration(topHeader);

        // Headers are built from the same static item list the adapter shows and are drawn over
        // the items.
        topHeader = new StickyHeadersBuilder()
                .setAdapter(videoListAdapter)
                .setRecyclerView(view)
                .setStickyHeadersAdapter(new VideolistHeaderAdapter(VideolistAdapter.getItems()))
                .setDrawOrder(DrawOrder.OverItems)
                .build();

        view.addItemDecoration(topHeader);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        SLog.d("bcy", "onSaveInstanceState");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        SLog.d("bcy", "onActivityCreated");

    }

}
