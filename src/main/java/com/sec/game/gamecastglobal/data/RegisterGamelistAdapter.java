/*
 * Shows a header followed by one radio-button row per game, letting the user pick one game. The
 * list and the checked position are static, so the selection outlives adapter instances and static
 * methods such as getPackageNameOfSelectedItem can read it. mCheckedPosition is an adapter
 * position that counts the header as 0, so the list index is the position minus 1, and -1 means
 * nothing is picked. Tapping a row stores its position and rebinds every row, so only that row's
 * radio stays checked.
 */
package com.sec.game.gamecastglobal.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.util.HeaderRecyclerViewAdapterV2;

import java.util.ArrayList;

public class RegisterGamelistAdapter extends HeaderRecyclerViewAdapterV2 {
	private static final String TAG = "GLIST";
	public static ArrayList<GameItem> mItems;
	/**
	 * Starts at -1 and holds an adapter position, where 1 is the first game.
	 */
	private static int mCheckedPosition = -1;

	public static int getCheckedPosition() {
		return mCheckedPosition;
	}

	public RegisterGamelistAdapter(Context _context) {
		super();
		if (mItems == null)
			mItems = new ArrayList<GameItem>();	
	}

	/**
	 * Replaces the shared static list with the one given, even when a list already exists.
	 */
	RegisterGamelistAdapter(Context _context, ArrayList<GameItem> list) {
		super();
		mItems = list;
	}

	public void add(int position, GameItem item) {
		mItems.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * Removes the checked game and moves the selection up one row. Example: with 3 checked, row 3
	 * is reported removed, the position becomes 2, list index 2 (adapter row 3) is removed and row
	 * 2 is redrawn as checked. Removing the first game leaves position 0, the header, so no row is
	 * checked afterwards.
	 */
	public void remove() {
		//Decrement Position
		if (mCheckedPosition >= 1) {
			notifyItemRemoved(mCheckedPosition);
			mCheckedPosition--;
			mItems.remove(mCheckedPosition);
			notifyItemChanged(mCheckedPosition);

		}
	}

	/**
	 * Empties the shared list and sets the checked position to 1, the first row after the header.
	 */
	public static void clear() {
		mItems.clear();
		mCheckedPosition = 1;
	}

	public static String getPackageNameOfSelectedItem() {
		String result = null;
		try {
			// Adapter position minus the header gives the list index. With nothing selected (-1,
			// or 0 once the first row is removed) the index is negative, which throws, so null is
			// returned.
			result = mItems.get(mCheckedPosition - 1).getPackageName();
		} catch (IndexOutOfBoundsException ioobe) {
			SLog.d("getPackageNameOfSelectedItem: " + ioobe.toString());
		}
		return result;
	}

	@Override
	public int getBasicItemType(int position) {
		return 0;
	}

	@Override
	public int getBasicItemCount() {
		return mItems.size();
	}

	@Override
	public boolean useHeader() {
		return true;
	}

	@Override
	public boolean useFooter() {
		// No footer row; the list ends with the last game.
		return false;
	}

	@Override
	public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
		SLog.d("onBindBasicItemView -> position :" + position + "mCheckedPosition = " + mCheckedPosition);
		// position is a list index here. Adding 1 for the header turns it into the adapter
		// position stored in mCheckedPosition, so list index 0 is checked when mCheckedPosition is
		// 1.
		if (mItems != null && mItems.size() > position) {
			GameItem item = mItems.get(position);
			RegisterGamelistViewBasicItemHolder rgih = (RegisterGamelistViewBasicItemHolder) holder;

			rgih.ivIcon.setImageDrawable(item.gameIcon);
			rgih.tvTitle.setText(item.gameName);
			rgih.rbChecked.setChecked((useHeader() ? 1:0) + position	== mCheckedPosition);
			//Check last view bar
			if ( position + (useHeader() ? 1:0) == mItems.size()) {
				// The condition compares position + 1 with the list size, so with 4 games the bar
				// is hidden only on list index 3, the last row.
				rgih.vBar.setVisibility(View.INVISIBLE);
			}	else {
				rgih.vBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {		
	}

	@Override
	public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {		
	}

	@Override
	public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_registergamelist_item, parent, false);
		RegisterGamelistViewBasicItemHolder vh = new RegisterGamelistViewBasicItemHolder(view, viewType);
		return vh;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_registergamelist_item_header, parent, false);
		RegisterGamelistViewHeaderHolder vh = new RegisterGamelistViewHeaderHolder(view, viewType);
		return vh;
	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	final class RegisterGamelistViewHeaderHolder extends RecyclerView.ViewHolder {
		public RegisterGamelistViewHeaderHolder(View itemView, int viewType) {
			super(itemView);
		}
	}

	final class RegisterGamelistViewBasicItemHolder extends RecyclerView.ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		RadioButton rbChecked;
		View vBar;
		public RegisterGamelistViewBasicItemHolder(View itemView, int viewType) {
			super(itemView);

			SLog.d("RegisterGamelistViewBasicItemHolder viewType : " + viewType);

			ivIcon = (ImageView) itemView.findViewById(R.id.imgview_registergame_icon);
			tvTitle = (TextView) itemView.findViewById(R.id.textview_registergame_title);
			rbChecked = (RadioButton) itemView.findViewById(R.id.rb_registergame_check);
			vBar = itemView.findViewById(R.id.imageButton);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks the radio at once for immediate feedback. notifyDataSetChanged then
					// rebinds all rows, which clears the previously checked one.
					rbChecked.setChecked(true);
					// getPosition counts the header, so tapping the first game stores 1.
					mCheckedPosition = getPosition();

					SLog.d("mCheckedPosition = " + mCheckedPosition);
					notifyDataSetChanged();
				}

			});
		}
	}
}
