/*
 * Maps adapter positions to three kinds of row. getItemCount adds one row each for a header and a
 * footer, and getItemViewType gives position 0 and the last position the two reserved types and
 * shifts the rest by the header count. onCreateViewHolder and onBindViewHolder then dispatch on
 * those types to the abstract methods.
 */
package com.sec.game.gamecastglobal.activity.util;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter with an optional header row (adapter position 0) and an optional footer
 * row (the last position) around the basic items. Subclasses count, create and bind the basic
 * items by list index, i.e. the adapter position minus the header.
 */
public abstract class HeaderRecyclerViewAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View types of the header and footer; kept far from the small types the basic items use.
	 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

	public abstract boolean useHeader();

	public abstract boolean useFooter();

	public abstract int getBasicItemCount();

	public abstract int getBasicItemType(int position);

	public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

	public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

	public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindHeaderView(RecyclerView.ViewHolder holder, int position);

	public abstract void onBindFooterView(RecyclerView.ViewHolder holder, int position);

	public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

	private int getHeaderCount() {
		return useHeader() ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		return getHeaderCount() + getBasicItemCount() + (useFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (useHeader() && position == 0) {
			return TYPE_HEADER;
		}
		if (useFooter() && position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}
		// Example: with header and footer on and 3 basic items there are 5 rows; positions 1 to 3
		// become list indexes 0 to 2 and position 4 is the footer.
		return getBasicItemType(position - getHeaderCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A basic type equal to either reserved value would be created as a header or a footer, so
		// getBasicItemType must never return them.
		if (viewType == TYPE_HEADER) {
			return onCreateHeaderViewHolder(parent, viewType);
		}
		if (viewType == TYPE_FOOTER) {
			return onCreateFooterViewHolder(parent, viewType);
		}
		return onCreateBasicItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == TYPE_HEADER) {
			// Header and footer binds get the adapter position, basic binds get the list index.
			onBindHeaderView(holder, position);
		} else if (viewType == TYPE_FOOTER) {
			onBindFooterView(holder, position);
		} else {
			onBindBasicItemView(holder, position - getHeaderCount());
		}
	}
}
