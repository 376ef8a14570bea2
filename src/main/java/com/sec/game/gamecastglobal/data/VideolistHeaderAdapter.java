/*
 * Supplies sticky headers that group the videos by their creation date-time divided by 1,000,000.
 * Items without a positive time fall into one "ETC" group. The constructor counts the items in
 * each group once. Each header shows the formatted date of its first item followed by its group's
 * count.
 */
package com.sec.game.gamecastglobal.data;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.sec.game.gamecast.common.controller.GameVideoListAdapter;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VideolistHeaderAdapter implements StickyHeadersAdapter<VideolistHeaderAdapter.VideoHeaderViewHolder> {
    /**
     * Counts are computed only in the constructor, from the list instance passed in.
     */
    private ArrayList<GameVideoListAdapter.GameVideo> vItems;
    private HashMap<String, Integer> headerCntHashmap;

    public VideolistHeaderAdapter(ArrayList<GameVideoListAdapter.GameVideo> items) {
        vItems = items;
        headerCntHashmap = new HashMap<>();
        for (GameVideoListAdapter.GameVideo item: vItems) {
            String text;
            // For example, a time of 123456789012 gives the group key "123456".
            if (item.getCreatedDateTime() > 0)
                text = String.valueOf(item.getCreatedDateTime() / 1000000);
            else
                text = "ETC";
            // A key seen for the first time starts at 0 before the increment.
            Object obj = headerCntHashmap.get(text);
            int nowCnt;
            if(obj != null) {
                nowCnt = headerCntHashmap.get(text);
            } else {
                nowCnt = 0;
            }
            nowCnt++;
            headerCntHashmap.put(text, nowCnt);
        }
    }

    @Override
    public VideolistHeaderAdapter.VideoHeaderViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_view_item_header, parent, false);
        return new VideoHeaderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoHeaderViewHolder videoHeaderViewHolder, int i) {
        String text;
        if (vItems.get(i).getCreatedDateTime() > 0)
            text = String.valueOf(vItems.get(i).getCreatedDateTime() / 1000000);
        else
            text = "ETC";
        Object obj = headerCntHashmap.get(text);
        int cnt;
        if(obj != null) {
            // Unboxes the Integer stored by the constructor.
            cnt = (int)obj;
        } else {
            cnt = 0;
        }
        // The header text is the formatted date followed by the group count, for example " (3)".
        videoHeaderViewHolder.tvVideolistHeader.setText(CommonUtil.getDateFormatDateString(vItems.get(i).getCreatedDateTime()+"") + " (" + cnt + ")");
    }

    @Override
    public long getHeaderId(int position) {
        // Uses the same division as the count keys, so a header id matches its counted group.
        // Positions out of range and non-positive times all share id -1.
        return (position > -1 && position < vItems.size() && vItems.get(position).getCreatedDateTime() > 0) ?
                vItems.get(position).getCreatedDateTime()/1000000 : -1;
    }

    public static class VideoHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvVideolistHeader;

        public VideoHeaderViewHolder(View itemView) {
            super(itemView);
            tvVideolistHeader = (TextView) itemView.findViewById(R.id.tv_videolist_header);
        }
    }
}
