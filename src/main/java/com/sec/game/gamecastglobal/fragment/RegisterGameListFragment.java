/*
 * Lists the packages returned by getNotAllowAppList in a vertical RecyclerView whose rows live in
 * RegisterGamelistAdapter's class-level mItems list. onViewCreated creates and attaches the
 * adapter, then fills it through refreshList and AddItem. The host can refresh the list, remove
 * items through the adapter, or read the current count through getCnt.
 */
package com.sec.game.gamecastglobal.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.data.GameItem;
import com.sec.game.gamecastglobal.data.RegisterGamelistAdapter;

import java.util.List;

public class RegisterGameListFragment extends Fragment {

	/** Views */
	RecyclerView view;
	RegisterGamelistAdapter adapter;

	/**
	 * Last count read by getCnt; it stays 0 until the adapter exists.
	 */
	int cnt = 0;

	public int getCnt() {

		if (adapter != null) {
			// Reads the shared class-level list, so the count reflects whatever last filled it.
			cnt = RegisterGamelistAdapter.mItems.size();
		}
		return cnt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_registergamelist,
				container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		view = (RecyclerView) rootView.findViewById(R.id.view_registergame_list);

		view.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
				false);
		view.setLayoutManager(linearLayoutManager);

		adapter = new RegisterGamelistAdapter(getActivity());
		view.setAdapter(adapter);

		// Runs after the adapter is attached, so AddItem's notify reaches it.
		refreshList();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (view != null) {
			// Redraws from the shared list in case it changed while the fragment was paused.
			view.getAdapter().notifyDataSetChanged();
		}
	}

	public void refreshList() {

		List<GamePackageInfo> gamePackageList = GamePackageManager.getInstance(getActivity().getApplicationContext()).getNotAllowAppList();
		AddItem(gamePackageList);
	}

	public void removeItem() {
		if (adapter != null) {
			adapter.remove();
		}
	}

	public void AddItem(List<GamePackageInfo> datas) {

		// Before onViewCreated the view is null and the call does nothing.
		if (view != null) {

			if (adapter == null) {
				adapter = new RegisterGamelistAdapter(getActivity());
			}

			// The shared list is cleared first, so each call replaces the rows rather than
			// appending.
			RegisterGamelistAdapter.clear();

			GameItem item = null;

			for (GamePackageInfo data : datas) {
				item = new GameItem(data.getIcon(), data.getGameName(), 0, false, data.getPackageName());
				RegisterGamelistAdapter.mItems.add(item);
			}

			// Notifies the adapter attached to the view, which reads the same shared list.
			view.getAdapter().notifyDataSetChanged();
		}
	}
}
