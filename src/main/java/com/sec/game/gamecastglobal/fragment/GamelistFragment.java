/*
 * Shows installed games that have recorded videos as a two-column grid. AddAllItem fills the
 * static GamelistAdapter.items. It counts videos per package from GameVideoListAdapter's list,
 * matches each package to an installed game and builds a GameItem with the count, a new-video flag
 * and a title thumbnail. The record button stores "empty" under "game_list_view_new_package" and
 * asks GamelistActivity to switch to the installed-games fragment. That stored value makes a later
 * onViewCreated skip rebuilding the list.
 */
package com.sec.game.gamecastglobal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameVideoListAdapter;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.ui.OneClickListener;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.data.GameItem;
import com.sec.game.gamecastglobal.data.GamelistAdapter;

import java.util.ArrayList;
import java.util.List;

public class GamelistFragment extends Fragment {

    private static final String TAG = "RYAN";
    long mLastClickTime = 0;

    /**
     * Set in onViewCreated; AddAllItem and onResume do nothing while it is null.
     */
    RecyclerView view;
    /**
     * Game list handed in through setGamePackageInfo before the view is created. When it is null,
     * AddAllItem asks the activity for the installed game list.
     */
    List<GamePackageInfo> packInfo;
    ImageButton ibRec;

    public GamelistFragment() {
        setHasOptionsMenu(true);
    }

    public void setGamePackageInfo(final List<GamePackageInfo> packList) {
        packInfo = packList;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_gamelist, container, false);

        // The root view must be focusable and focused, or its key listener never receives Back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                // Every Back key event, both down and up, is consumed by finishing the hosting
                // activity instead of popping the fragment.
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
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        view = (RecyclerView) root.findViewById(R.id.gv_gamelist);
        ibRec = (ImageButton) root.findViewById(R.id.ib_recbutton);
        view.setHasFixedSize(true);

        GridLayoutManager lm
                = new GridLayoutManager(getActivity(), 2);
        lm.setOrientation(GridLayoutManager.VERTICAL);

        view.setLayoutManager(lm);

        // If the key is absent, the default Define.GAMELIST_ALL is used. Items are rebuilt unless
        // the stored value is exactly "empty".
        if (!CommonUtil.getSharedPreferenceString(getActivity(), "game_list_view_new_package", Define.GAMELIST_ALL).equals("empty")) {
            AddAllItem(packInfo, null);
        }
        // By this point AddAllItem has already filled GamelistAdapter.items, so the data is in
        // place before the adapter is attached.
        view.setAdapter(new GamelistAdapter(getActivity()));
        view.getAdapter().notifyDataSetChanged();


        ibRec.setOnClickListener(new OneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The button is made unclickable while the switch happens. Sound effects are
                // enabled only long enough to play this one click.
                ibRec.setClickable(false);
                ibRec.setSoundEffectsEnabled(true);
                v.playSoundEffect(SoundEffectConstants.CLICK);

                GamelistActivity ia = (GamelistActivity) getActivity();
                // Storing "empty" makes the next onViewCreated of this fragment skip AddAllItem.
                CommonUtil.putSharedPreferenceString(getActivity(), "game_list_view_new_package", "empty");
                ia.replaceFragment(Define.LIST_FRAGMENTS.INSTALLED_GAMES);

                ibRec.setSoundEffectsEnabled(false);
                ibRec.setClickable(true);
            }
        });
        // Outside the handler, sound effects stay off, so the only click sound is the one played
        // explicitly above.
        ibRec.setSoundEffectsEnabled(false);
        ibRec.setClickable(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_gamelist, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onResume() {
        super.onResume();

        // view is still null if onViewCreated has not run on this instance.
        if (view != null) {
            // Refreshes the grid so that changes made to the shared items while paused are shown.
            view.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs a package name with the number of videos found for it.
     */
    static class GameCount {
        String pkgName;
        int cnt;

        GameCount() {
        }

        GameCount(String name, int count) {
            this.pkgName = name;
            this.cnt = count;
        }
    }

    public void AddAllItem(List<GamePackageInfo> gamePackageList, String newFlagPkgName) {
        if (gamePackageList == null) {
            // Requires the hosting activity to be a GamelistActivity.
            gamePackageList = ((GamelistActivity) getActivity()).getmGamePackageManager().getInstalledGameList();
        }
        // Returns before touching the shared items when the grid does not exist yet.
        if (view == null) {
            SLog.d("kerseok", " NULL :" + view);
            return;
        }

        if (GamelistAdapter.items == null) {
            GamelistAdapter.items = new ArrayList<>();
        }
        // items is static and shared by every instance, so each call rebuilds the whole list from
        // scratch.
        GamelistAdapter.items.clear();

        GameVideoListAdapter gvAdap = new GameVideoListAdapter(getActivity());
        List<GameVideoListAdapter.GameVideo> gvList = gvAdap.getVideoList();

        ArrayList<GameCount> tempGames = new ArrayList<>();

        // A repeated package is moved to the end of the list. For videos of packages A, B, A, the
        // list goes from [A1] to [A1, B1] and then to [B1, A2]. Order therefore follows the
        // position of each package's last video in the list.
        for (int idx = 0; idx < gvList.size(); idx++) {
            String gvPackageName = gvList.get(idx).getGamePackageName();

            GameCount tempGame = null;
            for (GameCount gc : tempGames) {
                if (gvPackageName.equals(gc.pkgName)) {
                    gc.cnt++;
                    tempGame = gc;
                    // Move to the end of the list
                    if (tempGames.size() > 1) {
                        tempGames.remove(gc);
                        tempGames.add(tempGame);
                    }
                    // The break runs right after the remove and add, so the for-each loop exits
                    // before its iterator is used again. Without it, the change to tempGames would
                    // throw ConcurrentModificationException.
                    break;
                }
            }

            if (tempGame == null) {
                tempGames.add(new GameCount(gvPackageName, 1));
            }
        }

        // Items keep the tempGames order. A package with videos but no matching installed game
        // adds no item, and only the first matching GamePackageInfo is used.
        for (int idx = 0; idx < tempGames.size(); idx++) {
            for (GamePackageInfo gamePackageInfo : gamePackageList) {
                if (gamePackageInfo.getPackageName().equals(tempGames.get(idx).pkgName)) {
                    GameItem gameItem =
                            new GameItem(gamePackageInfo.getIcon(), gamePackageInfo.getGameName(),
                                    tempGames.get(idx).cnt, true, gamePackageInfo.getPackageName());
                    // The new-video flag and the thumbnail both come from the same
                    // GameVideoListAdapter that supplied the counts.
                    gameItem.setNewItemYn(gvAdap.checkUpdatedVideos(gameItem.getPackageName()));
                    gameItem.setMainThumbSrc(gvAdap.getTitleThumbForGame(gameItem.getPackageName()));

                    GamelistAdapter.items.add(gameItem);
                    break;
                }
            }
            SLog.d("kerseok", "TempList Done :(" + idx + ") , " + tempGames.get(idx).pkgName);
        }
    }

}
