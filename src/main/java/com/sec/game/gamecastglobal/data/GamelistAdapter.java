/*
 * Shows game rows in a RecyclerView, each with a thumbnail loaded from a file, a title, a count in
 * parentheses, an icon and a new badge. The rows come from a static list, so all adapter instances
 * share one list with any code that fills it. Tapping a row resets two shared-preference values
 * and then opens the video list screen for that row's package and title.
 */
package com.sec.game.gamecastglobal.data;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.VideolistActivity;
import com.sec.game.gamecastglobal.activity.util.VideoThumbView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GamelistAdapter extends RecyclerView.Adapter {
	/**
	 * Public and static, so other code fills it directly. Binding and the click handler both index
	 * it by adapter position, because there is no header row.
	 */
	public static ArrayList<GameItem> items;
	private Context context;
	/**
	 * Overwritten on each bind, so it only ever refers to the most recently bound holder.
	 */
	GamelistViewHolder holder;

	public GamelistAdapter(Context _context) {
		super();

		context = _context;
		// Only the first adapter creates the list; later ones keep whatever the static list
		// already holds.
		if(items	==	null)
			items = new ArrayList<GameItem>();	
	}

	@Override
	public GamelistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		SLog.d("devlog", "onCreateViewHolder");
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gamelist_view_item, viewGroup, false);

		GamelistViewHolder vh = new GamelistViewHolder(view, viewType);
		return vh;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	final class GamelistViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvTitle;
		TextView tvCnt;
		ImageView ivIcon;
		VideoThumbView mainThumb;
		TextView tvNew;

		public GamelistViewHolder(View itemView, int viewType) {
			super(itemView);

			tvTitle = (TextView)itemView.findViewById(R.id.tv_gamelist_title);
			tvCnt = (TextView)itemView.findViewById(R.id.tv_gamelist_count);
			ivIcon = (ImageView)itemView.findViewById(R.id.imgview_gamelist_icon);
			mainThumb = (VideoThumbView)itemView.findViewById(R.id.imgview_gamelist_main);
			tvNew = (TextView)itemView.findViewById(R.id.tv_gamelist_new);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getPosition gives the tapped row's adapter position, which is also its index
					// in items.
					SLog.d("devlog", "itemView Click:" + items.get(getPosition()).packageName);

					// move to videolist activity
					CommonUtil.putSharedPreferenceBoolean(v.getContext(), "gamelist_checkbox_available", false);
					CommonUtil.putSharedPreferenceInt(v.getContext(), "gamelist_actionbar_mode", -1);
					Intent i = new Intent(v.getContext(), VideolistActivity.class);
					// SINGLE_TOP with CLEAR_TOP reuses an existing VideolistActivity and removes
					// activities above it, instead of stacking a second copy.
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("packagename", items.get(getPosition()).packageName);	//	Package Name
					i.putExtra("gametitle", items.get(getPosition()).gameName);
					i.putExtra("isdeeplink", false);

					// The next line casts the row's context to CommonActivity to set a fade
					// transition, so this adapter must live inside such an activity.
					v.getContext().startActivity(i);
					((CommonActivity)v.getContext()).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		SLog.d("devlog", "onBindViewHolder :");
		holder = (GamelistViewHolder)viewHolder;
		GameItem item = items.get(position);

		// Picasso loads the file asynchronously into the thumbnail view. mainThumbSrc must be set
		// first, because new File(null) throws NullPointerException.
		Picasso.with(context)
		.load(new File(item.mainThumbSrc))
		.into(holder.mainThumb);

		holder.tvTitle.setText(item.gameName);
		// Example: a count of 7 is shown as "(7)".
		holder.tvCnt.setText("(" + item.count + ")");
		holder.ivIcon.setImageDrawable(item.gameIcon);
		// Both branches are needed because holders are recycled and would otherwise keep the
		// previous row's badge state. INVISIBLE keeps the badge's layout space, so the row does
		// not shift.
		if(item.newItemYn)
			holder.tvNew.setVisibility(View.VISIBLE);
		else
			holder.tvNew.setVisibility(View.INVISIBLE);
	}

}
