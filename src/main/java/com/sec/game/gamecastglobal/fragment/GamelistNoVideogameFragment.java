/*
 * Placeholder list screen shown when no game has recorded videos. It offers a record button that
 * switches GamelistActivity to the installed-games fragment. Back finishes the whole activity. The
 * options menu comes from menu_novideolist, and the "gamelist_current" preference decides which of
 * its two submenu groups is visible. The menu is then passed to the hosting CommonActivity's
 * onPrepareOptionsMenu, so the host must be a CommonActivity.
 */
package com.sec.game.gamecastglobal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;

public class GamelistNoVideogameFragment extends Fragment {

    ImageButton ibRec;

    private static final String TAG = "RYAN";


    public GamelistNoVideogameFragment() {
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_gamelist_video_empty, container, false);
        // The root takes focus so that its key listener receives Back. Both down and up events
        // finish the activity and are consumed.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    isConsume = true;
                }
                return (isConsume);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        SLog.d("kerseok", " onCreateOptionsMenu , GamelistNoVideogameFragment : " + CommonUtil.getSharedPreferenceString
                (getActivity(), "gamelist_current"));

        menuInflater.inflate(R.menu.menu_novideolist, menu);

        MenuItem moreMenu = menu.findItem(R.id.action_more);
        // Group visibility is changed only when the more item exists and has a submenu. Otherwise
        // the inflated defaults stay.
        if (moreMenu != null) {
            if (moreMenu.getSubMenu() != null) {
                // "gamelist_by_game" shows the time group and hides the video group. Any other
                // value, including the "gamelist_by_time" default used when nothing is stored,
                // does the reverse.
                if (CommonUtil.getSharedPreferenceString(getActivity(), "gamelist_current", "gamelist_by_time").equals("gamelist_by_game")) {
                    moreMenu.setVisible(true);
                    moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_in_gamelist, false);
                    moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_time_in_gamelist, true);
                } else {
                    moreMenu.setVisible(true);
                    moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_video_in_gamelist, true);
                    moreMenu.getSubMenu().setGroupVisible(R.id.groupmenu_time_in_gamelist, false);
                }
            }
        }

        ((CommonActivity) getActivity()).onPrepareOptionsMenu(menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ibRec = (ImageButton) view.findViewById(R.id.ib_recbutton);

        // Unlike GamelistFragment's record button, this one stores no preference and takes no
        // click guard or sound handling. It only switches fragments.
        ibRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GamelistActivity ia = (GamelistActivity) getActivity();
                ia.replaceFragment(Define.LIST_FRAGMENTS.INSTALLED_GAMES);
            }
        });
    }


    @Override
    public void onResume() {
        // Nothing is refreshed on resume. The screen has no data to update.
        super.onResume();
    }

}
