/*
 * Lists installed games between a header and a footer, both inflated from an empty layout, with
 * each row showing a rounded-corner icon and a title. The rows come from a static list shared by
 * all instances and changed through add and remove, which notify the RecyclerView so it can
 * animate. Tapping a row asks the hosting GamelistActivity to show the all-videos fragment,
 * dismisses the given dialog if there is one, records an in-app game start in settings and
 * launches the game by package name.
 */
package com.sec.game.gamecastglobal.data;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.util.HeaderRecyclerViewAdapterV2;

import java.util.ArrayList;

public class InstalledGamelistAdapter extends HeaderRecyclerViewAdapterV2 {
    private static final String TAG = "GLIST";
    Context context;
    /**
     * Static and created only when still null, so every instance and outside code see the same
     * list.
     */
    public static ArrayList<GameItem> mItems;
    /**
     * May be null; a row tap dismisses it only when present.
     */
    Dialog mDialog;
    DialogFragment mFragment;

    public InstalledGamelistAdapter(Context _context, Dialog _dialog, DialogFragment _fromFrag) {
        super();
        context = _context;
        if (mItems == null)
            mItems = new ArrayList<GameItem>();
        mDialog = _dialog;
        mFragment = _fromFrag;
    }

    /**
     * Accepts a list index from 0 to size; an index outside that range makes ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    public void add(int position, GameItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * indexOf compares with equals, and GameItem does not override it, so only the same instance
     * matches. An item not in the list gives -1, and remove(-1) throws.
     */
    public void remove(GameItem item) {
        int position = mItems.indexOf(item);
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getBasicItemType(int position) {
        // All game rows share view type 0.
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
        return true;
    }

    /**
     * Returns a BitmapDrawable's own bitmap as is. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size. Drawables with no intrinsic size report -1, and
     * createBitmap then throws IllegalArgumentException.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // A drawable's default bounds are empty, so without this it would draw nothing onto
            // the canvas.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // The size check skips binding when position is past the end of the list.
        if (mItems != null && mItems.size() > position) {
            GameItem item = mItems.get(position);
            InstalledGamelistViewBasicItemHolder igvh = (InstalledGamelistViewBasicItemHolder) holder;

            Bitmap icon = drawableToBitmap(item.gameIcon);
            // Wraps the bitmap so that the corner radius is applied whenever it is drawn.
            RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
            // density converts dp to pixels: on a screen with density 3.0 the radius becomes 2 * 3
            // = 6 pixels.
            float scale = context.getResources().getDisplayMetrics().density;

            img.setCornerRadius(2 * scale);
            igvh.tvTitle.setText(item.gameName);
            igvh.ivIcon.setImageDrawable(img);
        }
    }

    /**
     * Header and footer use an empty layout, so there is nothing to bind for either.
     */
    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_installedgamelist_item, parent, false);
        InstalledGamelistViewBasicItemHolder vh = new InstalledGamelistViewBasicItemHolder(view, viewType);
        return vh;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer and header share the empty layout and have no content of their own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        InstalledGamelistViewFooterHolder vh = new InstalledGamelistViewFooterHolder(view, viewType);
        return vh;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        InstalledGamelistViewHeaderHolder vh = new InstalledGamelistViewHeaderHolder(view, viewType);
        return vh;
    }

    final class InstalledGamelistViewHeaderHolder extends RecyclerView.ViewHolder {
        public InstalledGamelistViewHeaderHolder(View itemView, int viewType) {
            super(itemView);
        }
    }

    final class InstalledGamelistViewFooterHolder extends RecyclerView.ViewHolder {
        public InstalledGamelistViewFooterHolder(View itemView, int viewType) {
            super(itemView);
        }
    }

    final class InstalledGamelistViewBasicItemHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ImageView ivIcon;
        public InstalledGamelistViewBasicItemHolder(final View itemView, int viewType) {
            super(itemView);

            SLog.d("InstalledGamelistViewBasicItemHolder viewType : " + viewType);
            tvTitle = (TextView) itemView.findViewById(R.id.textview_installedgameitem_title);
            ivIcon = (ImageView) itemView.findViewById(R.id.imgview_installedgameitem_icon);

            // The handler casts context to GamelistActivity, so this adapter works only inside
            // that activity. The fragment switch and the dialog dismissal happen before the game
            // launch is attempted.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GamelistActivity)context).replaceFragment(Define.LIST_FRAGMENTS.All_VIDEOS);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    } else {
                        SLog.d("Dialog is NULL");
                    }
                    // Set before the launch attempt, so it stays set even if the launch then
                    // fails.
                    SettingData.setInAppStartGame(context, true);
                    // Any exception from the lookup or the launch, including an index outside the
                    // list, is caught and only printed. The fragment switch and the setting stay
                    // in place either way.
                    try {
                        // position is shifted by one because of the header row
                        v.getContext().startActivity(v.getContext().getPackageManager().getLaunchIntentForPackage(mItems.get(getPosition() - 1).packageName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
