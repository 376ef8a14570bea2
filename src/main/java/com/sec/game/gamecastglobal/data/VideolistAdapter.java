/*
 * Lists the recorded game videos of one package in a RecyclerView and lets the user play, upload,
 * save or select them. The constructor loads the videos through a GameVideoListAdapter and
 * restores the selection mode from the shared preference "gamelist_actionbar_mode". That mode also
 * decides the action bar mode it pushes to the host CommonActivity. Each row's listeners read the
 * shared list at click time. Row clicks play the video, or toggle the row's check box while
 * selection mode is on. Each check-box toggle recounts the checked items and switches the action
 * bar between the no, single and multi choice modes.
 */
package com.sec.game.gamecastglobal.data;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.gamecast.common.controller.GameVideoListAdapter;
import com.sec.game.gamecast.common.controller.GameVideoListAdapter.GameVideo;
import com.sec.game.gamecast.common.controller.utility.NetworkConfig;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.movieplayer.GameVideoPlayerActivity;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.CommonActivity.ACTIONBAR_MENU_MODE;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;
import com.sec.game.gamecastglobal.fragment.VideoholderFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * items and mAdap are static, so constructing a new adapter replaces them for every instance. The
 * static helpers below always read the list of the most recently constructed adapter.
 */
public class VideolistAdapter extends RecyclerView.Adapter<VideolistAdapter.VideolistViewHolder> {
    /**
     * Every position, item id and checked flag is read from this list, which the constructor fills
     * from mAdap.getVideoList.
     */
    private static ArrayList<GameVideo> items;
    private CommonActivity context;
    /**
     * Selection mode: while true, rows show check boxes and hide the export and share buttons, and
     * row clicks toggle the check box instead of playing.
     */
    private boolean checkBoxAvailable = false;
    /**
     * Read once in the constructor; it only affects the share button in normal mode.
     */
    private boolean availableYouTube = false;
    private static GameVideoListAdapter mAdap;
    private VideoholderFragment vFragment;
    /**
     * Applied to each holder's divider when the holder is created, so it must be set before any
     * holder exists.
     */
    private int divPx;
    /**
     * Replaced on every bind, so it only ever holds the most recently bound holder.
     */
    private VideolistViewHolder holder;

    public static GameVideoListAdapter getmAdap() {
        return mAdap;
    }

    public boolean isCheckBoxAvailable() {
        return checkBoxAvailable;
    }

    public VideolistAdapter(CommonActivity context, String _packageName, int _density, VideoholderFragment _vFragment) {
        this.context = context;
        checkBoxAvailable = CommonUtil.getSharedPreferenceBoolean(this.context, "gamelist_checkbox_available", false);
        mAdap = new GameVideoListAdapter(context);
        // Replaces the shared list before countCheckedItems below, which reads this new list.
        items = (ArrayList<GameVideo>) mAdap.getVideoList(_packageName);
        vFragment = _vFragment;
        availableYouTube = SettingData.isYoutubeAvailable(context);

        // Divider line height in pixels, thinner on lower-density screens
        switch (_density) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                divPx = 1;
                break;
            // Any density not listed above, such as DENSITY_XHIGH, gets the 2 px line.
            default:
                divPx = 2;
                break;
        }

        // Counted before choosing the mode so the action bar can show the items already checked,
        // for example "2".
        int cnt = countCheckedItems();
        // A missing preference gives -1, which falls to the default branch: normal mode with an
        // empty count.
        int actionBarStatus = CommonUtil.getSharedPreferenceInt(this.context, "gamelist_actionbar_mode", -1);
        switch (actionBarStatus) {
            case 0:
                checkBoxAvailable = true;
                this.context.changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE, "" + cnt);
                break;
            case 1:
                checkBoxAvailable = true;
                this.context.changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_SINGLE_CHOICE, "" + cnt);
                break;
            case 2:
                checkBoxAvailable = true;
                this.context.changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_MULTI_CHOICE, "" + cnt);
                break;
            default:
                this.context.changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.DEFAULT, "");
                checkBoxAvailable = false;
                break;
        }
        // The stable ids come from getItemId, which returns each video's creation date-time.
        setHasStableIds(true);
    }

    @Override
    public VideolistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.videolist_view_item, viewGroup, false);
        return new VideolistViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VideolistViewHolder _holder, int position) {
        holder = _holder;
        GameVideo item = items.get(position);

        // A width of 0 lets Picasso scale the width to keep the aspect ratio at the fixed row
        // image height.
        Picasso.with(context)
            .load(new File(item.getThumbnailPath()))
            .resize(0,(int)context.getResources().getDimension(R.dimen.videolist_view_item_img_height))
            .into(holder.ivMain);
        holder.tvPlaytime.setText(CommonUtil.changeTimeIntToString(item.getVideoPlayTime(), ":"));

        // Trims the display title, for example "GameRecorder_clip7.mp4" becomes "clip7"; a null
        // file name passes both checks unchanged.
        String newFileName = item.getFileName();
        if (newFileName != null && newFileName.endsWith(".mp4"))
            newFileName = newFileName.substring(0, newFileName.length() - 4);

        if (newFileName != null && newFileName.startsWith("GameRecorder_"))
            newFileName = newFileName.substring("GameRecorder_".length(), newFileName.length());

        holder.tvTitle.setText(newFileName);

        // Logs the used heap in units of 10,000 bytes.
        SLog.d("VideoDebug", "VideoListAdapter : " + newFileName + " , " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 10000);

        holder.tvGameTitle.setText(item.getGameTitle());
        holder.tvSize.setText(CommonUtil.getSizeFromByte(item.getFileSize(), true));

        // Any positive isNew value shows the badge.
        if (item.getIsNew() > 0)
            holder.tvIsNew.setVisibility(View.VISIBLE);
        else
            holder.tvIsNew.setVisibility(View.GONE);

        // In selection mode the row loses its click sound and long click. The fragment's
        // enableLbRec(false) runs only when the activity is in GAMELIST_ACTIVITY mode.
        if (checkBoxAvailable) {
            holder.itemView.setSoundEffectsEnabled(false);
            holder.itemView.setLongClickable(false);
            holder.cbChecked.setVisibility(View.VISIBLE);
            holder.ibExport.setVisibility(View.INVISIBLE);
            holder.ibShare.setVisibility(View.INVISIBLE);
            if (vFragment != null && CommonActivity.ACTIVITY_MENU_MODE.GAMELIST_ACTIVITY.equals(context.getCurrentActivityMode()))
                vFragment.enableLbRec(false);
        } else {
            item.setCheckedYn(false);
            holder.itemView.setSoundEffectsEnabled(true);
            holder.itemView.setLongClickable(true);
            holder.cbChecked.setVisibility(View.INVISIBLE);
            holder.ibExport.setVisibility(View.VISIBLE);
            if (availableYouTube)
                holder.ibShare.setVisibility(View.VISIBLE);
            else
                holder.ibShare.setVisibility(View.INVISIBLE);
        }
        // Runs in both branches so a recycled holder never keeps the previous row's tick.
        holder.cbChecked.setChecked(item.isCheckedYn());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getCreatedDateTime();
    }

    /**
     * Finds the row's sub-views once and wires every listener. The listeners call getPosition()
     * when clicked, so they act on the item the holder shows at that moment, not the one it showed
     * when created.
     */
    final class VideolistViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvSize;
        ImageButton ibShare;
        TextView tvGameTitle;
        ImageButton ibExport;
        CheckBox cbChecked;
        ImageView ivMain;
        TextView tvPlaytime;
        TextView tvIsNew;
        View vDivLine;

        public VideolistViewHolder(View itemView, int viewType) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_videolist_title);
            tvSize = (TextView) itemView.findViewById(R.id.tv_videolist_size);
            ibShare = (ImageButton) itemView.findViewById(R.id.ib_videolist_youtube);
            tvGameTitle = (TextView) itemView.findViewById(R.id.tv_videolist_gametitle);
            ibExport = (ImageButton) itemView.findViewById(R.id.ib_videolist_savetogallery);
            cbChecked = (CheckBox) itemView.findViewById(R.id.cb_videolist_checked);
            ivMain = (ImageView) itemView.findViewById(R.id.imgview_videolist_main);
            tvPlaytime = (TextView) itemView.findViewById(R.id.tv_videolist_playtime);
            tvIsNew = (TextView) itemView.findViewById(R.id.tv_videolist_new);
            vDivLine = itemView.findViewById(R.id.vline_videolist_div);
            // Sets the divider height in pixels on the layout params inflated from the row layout.
            vDivLine.getLayoutParams().height = divPx;

            // A long click in normal mode enters selection mode and clears this item's flag. It
            // then rebinds all rows and clicks the check box, which ticks the item and updates the
            // action bar. With no other item checked, that gives SINGLE_CHOICE with "1". Returning
            // true consumes the event.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!checkBoxAvailable) {
                        checkBoxAvailable = true;
                        items.get(getPosition()).setCheckedYn(false);
                        VideolistAdapter.this.notifyDataSetChanged();
                        cbChecked.performClick();
                    }
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode, tapping anywhere on the row behaves like tapping its
                    // check box.
                    if (checkBoxAvailable) {
                        cbChecked.performClick();
                    } else {
                        // Saves the package to a preference, clears the new flag in memory and
                        // through mAdap, and rebinds to hide the badge before starting the player.
                        GameVideo item = items.get(getPosition());
                        CommonUtil.putSharedPreferenceString(v.getContext(), "game_list_view_new_package", item.getGamePackageName());
                        item.setIsNew(0);
                        mAdap.setNewUpdated(item.getFileName(), 0);
                        VideolistAdapter.this.notifyDataSetChanged();

                        Intent intent = new Intent(v.getContext(), GameVideoPlayerActivity.class);
                        intent.putExtra("video_uri", item.getVideoSrc());
                        intent.putExtra("filename_trim", item.getGameTitle());
                        // The favorite extra is true only when getFavorite() returns 2.
                        intent.putExtra("favorite", item.getFavorite() == 2);
                        v.getContext().startActivity(intent);
                    }
                }
            });

            ibShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SLog.d("VideoDebug", "getLayoutPosition : " + getLayoutPosition());
                    SLog.d("VideoDebug", "getAdapterPosition : " + getAdapterPosition());

                    // Three outcomes. With no internet, only a toast is shown. Without Wi-Fi and
                    // with mobile data disallowed in settings, a confirmation dialog appears and
                    // its OK button starts the upload. Otherwise the upload starts at once.
                    if(!NetworkConfig.hasInternet(context, true)) {
                        Toaster.makeText(context, R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN, Toast.LENGTH_LONG).show();
                    } else if(!NetworkConfig.isWifiConnection(context) && !SettingData.isMobileDataUse(context)) {
                        final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE8_1);
                        View.OnClickListener btn2Listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when OK is pressed, not when the share
                                // button was tapped.
                                GameVideo item = items.get(getPosition());
                                Intent intent = new Intent(v.getContext(), YoutubeUploadActivity.class);
                                intent.putExtra("filename", item.getFileName());
                                v.getContext().startActivity(intent);
                                cDialog.dismiss();
                            }
                        };
                        cDialog.setContentCASE8_1(R.string.MIDS_GC_HEADER_UPLOAD_VIA_MOBILE_NETWORKS_ABB, R.string.MIDS_GC_POP_USING_MOBILE_NETWORKS_MAY_INCUR_ADDITIONAL_CHARGES_DEPENDING_ON_YOUR_PAYMENT_PLAN_MSG, R.string.MIDS_GC_POP_YOU_CAN_TURN_ON_MOBILE_DATA_IN_SETTINGS);
                        cDialog.setButtonString(R.string.MIDS_GC_BUTTON_CANCEL_ABB4, R.string.MIDS_GC_BUTTON_OK);
                        cDialog.setButtonCustomMode(true);
                        // Only the second button, OK, gets a custom action here.
                        cDialog.addCustomListener(null, btn2Listener);
                        cDialog.show(context.getFragmentManager(), "");
                    } else {
                        GameVideo item = items.get(getPosition());
                        Intent intent = new Intent(v.getContext(), YoutubeUploadActivity.class);
                        intent.putExtra("filename", item.getFileName());
                        v.getContext().startActivity(intent);
                    }
                }
            });

            // The view's context is cast to CommonActivity, so rows must be shown inside one.
            ibExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CommonActivity)v.getContext()).runSaveToGallery(false, items.get(getPosition()));
                }
            });

            cbChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this item's flag, then recounts the whole list to pick the action bar
                    // mode. For example, with 3 items and 2 checked the mode becomes MULTI_CHOICE
                    // with "2".
                    GameVideo item = items.get(getPosition());
                    item.setCheckedYn(!item.isCheckedYn());
                    int cnt = countCheckedItems();
                    if (cnt > 1)
                        ((CommonActivity)v.getContext()).changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_MULTI_CHOICE, "" + cnt);
                    else if (cnt == 1)
                        ((CommonActivity)v.getContext()).changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_SINGLE_CHOICE, "" + cnt);
                    else
                        ((CommonActivity)v.getContext()).changeActionbarMenuSetting(ACTIONBAR_MENU_MODE.VIDEO_SELECT_NO_CHOICE, "" + cnt);

                    // When every item is checked, the select-all box in the action bar's custom
                    // view is ticked. Nothing in this listener unticks it.
                    if (cnt == items.size())
                        ((CheckBox)CommonActivity.getMainActionBar().getCustomView().findViewById(R.id.cb_cntall)).setChecked(true);
                }
            });
        }

    }

    /**
     * Reads the static list, so an adapter must have been constructed before this is called.
     */
    public static int countCheckedItems() {
        int cnt = 0;
        for (GameVideo item : items) {
            if (item.isCheckedYn())
                cnt++;
        }
        return cnt;
    }

    /**
     * Clears every flag, flips between selection and normal mode, rebinds all rows and returns
     * true.
     */
    public boolean initBoxStatus() {
        for (GameVideo gv : items)
            gv.setCheckedYn(false);

        if (checkBoxAvailable) {
            checkBoxAvailable = false;
        } else {
            checkBoxAvailable = true;
        }

        notifyDataSetChanged();
        return true;
    }

    /**
     * Like initBoxStatus, but always leaves normal mode on.
     */
    public void initBoxStatusWithNonCheckFlag() {
        for (GameVideo gv : items)
            gv.setCheckedYn(false);

        checkBoxAvailable = false;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 without deleting anything when not in selection mode. Otherwise it passes each
     * checked file name to mAdap.deleteLocalVideoData and returns the count, for example 2 for two
     * checked items.
     */
    public int deleteCheckedItem() {
        int deleteCnt = -1;
        if (checkBoxAvailable) {
            deleteCnt = 0;
            for (GameVideo gv : items) {
                if (gv.isCheckedYn()) {
                    mAdap.deleteLocalVideoData(gv.getFileName());
                    deleteCnt++;
                }
            }
        }
        return deleteCnt;
    }

    /**
     * Returns the first checked item in list order, or null when none is checked.
     */
    public static GameVideo getCheckedItem() {
        GameVideo video = null;
        for (GameVideo item : items) {
            if (item.isCheckedYn()) {
                video = item;
                break;
            }
        }
        return video;
    }

    /**
     * Returns a new empty list before any adapter is constructed; after that it returns the shared
     * list itself.
     */
    public static ArrayList<GameVideo> getItems() {
        return (items == null) ? new ArrayList<GameVideo>() : items;
    }

    /**
     * True when at least one activity resolves the intent.
     */
    private boolean isAvailableApp(Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return (list.size() > 0);
    }

}
