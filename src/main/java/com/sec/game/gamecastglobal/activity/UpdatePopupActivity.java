/*
 * Shows a forced-update prompt as a dialog over a dimmed, title-less window. The Cancel button,
 * the Back key and the Update button all close the activity, and Update first opens the store URI
 * from StoreChoiceHelper. The activity registers itself with ActivityHandler in onCreate and
 * unregisters in onDestroy. Every destroy broadcasts "update_canceled", whichever path closed it.
 * A configuration change does not rebuild the popup; it finishes the activity and asks CommonUtil
 * to restart the game recorder.
 */
package com.sec.game.gamecastglobal.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.StoreChoiceHelper;
import com.sec.game.gamecastglobal.R;

public class UpdatePopupActivity extends Activity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is finished rather than relaid out, so the dialog never survives a rotation
        // or similar change.
        finish();
        CommonUtil.restartGameRecorder(getBaseContext());
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // This registration is paired with removeActivity in onDestroy, so the handler's list only
        // holds live instances.
        ActivityHandler.getInstance().addActivity(this);

		// This must run before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setContentView(R.layout.activity_updatepopup);
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		showPopup(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The broadcast is sent on every destroy, so receivers also get "update_canceled" after
		// Update was tapped or after a configuration change.
		final Intent intent = new Intent("update_canceled", null);
		sendBroadcast(intent);
        ActivityHandler.getInstance().removeActivity(this);
	}

	private void showPopup(final Activity activity) {
        final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE1);
        View.OnClickListener cancelBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                activity.finish();
            }
        };
        View.OnClickListener updateBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store activity is started before finish so the launch still has a running
                // activity context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreChoiceHelper.getStoreUri(activity)));
                activity.startActivity(intent);
                cDialog.dismiss();
                activity.finish();
            }
        };
        cDialog.addCustomKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Because the dialog is non-cancelable, Back would not dismiss it on its own; this
                // finishes the host activity instead. Returning false leaves the key event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                }
                return false;
            }
        });
        cDialog.setContentCASE1(R.string.MIDS_GC_HEADER_UPDATE_GAME_RECORDERPLUS_ABB ,
                R.string.MIDS_GC_POP_A_NEW_VERSION_IS_AVAILABLE_GAME_RECORDERPLUS_MUST_BE_UPDATED_TO_CONTINUE , -1);
        cDialog.setButtonString(R.string.MIDS_GC_BUTTON_CANCEL_ABB4 ,R.string.MIDS_GC_BUTTON_UPDATE_ABB);
        cDialog.setButtonCustomMode(true);
        cDialog.addCustomListener(cancelBtnListener, updateBtnListener);
        // This makes the custom key listener the only Back handling.
        cDialog.setCancelable(false);
        // An empty tag is used, so the dialog cannot be looked up by tag later.
        cDialog.show(activity.getFragmentManager(),"");
	}
}
