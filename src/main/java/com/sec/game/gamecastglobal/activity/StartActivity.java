/*
 * Decides at launch which route the app takes and starts the server checks behind it. On a first
 * start (pref_first_start still true) it runs a vendor check and then an OS check; a failed check
 * shows a not-supported dialog that closes the activity. If both pass and there is internet, it
 * asks DDBManager for update info and loads the allowed and forbidden game lists. The update
 * callback then requests the model spec, whose callback opens IntroActivity. On later starts it
 * opens GamelistActivity at once and runs the update, model-spec and game-list loads as four tasks
 * under a jdeferred manager. Model-spec results are stored in SettingData as recording resolution
 * strings.
 */
package com.sec.game.gamecastglobal.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.controller.utility.NetworkConfig;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceInfo;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.connectivity.DDBManager;
import com.sec.game.gamecast.connectivity.model.DDBModelSpec;
import com.sec.game.gamecast.connectivity.model.DDBUpdate;
import com.sec.game.gamecastglobal.GameCastApplication;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.util.UpdatePopup;

import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class StartActivity extends Activity {
    private static final String TAG = "TRACE:: ";

    /**
     * Model name and SDK level are read once per instance and passed to DDBManager.getModelSpec on
     * both the first-start and the normal path.
     */
    final String modelName = DeviceInfo.getModelName();
    final int os_ver = Build.VERSION.SDK_INT;
    /**
     * Static, so it outlives the instance. Each onCreate reloads it from pref_first_start, and it
     * only decides whether first-run analytics events are sent.
     */
    private static boolean isFirstRun;
    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        finish();
        CommonUtil.restartGameRecorder(getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityHandler here and removed in onDestroy; the two calls must stay
        // paired.
        ActivityHandler.getInstance().addActivity(this);

        SLog.e("getDensityDpi"+ CommonUiUtil.getDensityDpi(this));
        SLog.e("getResolution "+ CommonUiUtil.getDisplaySize(this).x+", "+CommonUiUtil.getDisplaySize(this).y);
        SLog.e("width x height " +CommonUiUtil.getPxToDp(this,1440)+", "+CommonUiUtil.getPxToDp(this,2560));
        isFirstRun = CommonUtil.getSharedPreferenceBoolean(this, "pref_first_start", true);

        final String deviceModel = DeviceInfo.getModelName();
        final String packageName = getPackageName();
        // If the package lookup below throws, this stays empty, and that is the value the update
        // callbacks compare against.
        String versionName = "";
        
        try {
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Final copy so the anonymous update callbacks can capture it.
        final String currentVersionName = versionName;

        SLog.i("deviceModel/ver = " + deviceModel + "/" + os_ver + "/" + "packageName = " + packageName + "/"
                + "versionName = " + versionName);

        // Held so the anonymous callbacks can reach this activity after onCreate has returned.
        final Activity activity = this;

        // First-start model-spec handler, started only by oobeUpdateCheckCallback when no update
        // is required. On success it saves the resolutions and opens IntroActivity; on failure it
        // shows a toast and closes.
        final DDBManager.Callback<List<DDBModelSpec>> oobeModelSpecCallback = new DDBManager.Callback<List<DDBModelSpec>>() {
            @Override
            public void onSuccess(List<DDBModelSpec> result) {
                SLog.i(result);

                // Only the first spec is used. An empty list leaves the stored resolutions
                // unchanged but still continues to the intro screen.
                DDBModelSpec spec = result.size() == 0 ? null : result.get(0);
                if (spec != null) {
                    // For a spec with high width 1920 and high height 1080 this builds 1920x1080;
                    // the low string is built the same way from the low fields.
                    String highRecordingResolutionString = String.valueOf(spec.getHighWidth()).concat("x").concat(String.valueOf(spec.getHighHeight()));
                    String lowRecordingResolutionString = String.valueOf(spec.getLowWidth()).concat("x").concat(String.valueOf(spec.getLowHeight()));

                    SLog.e("highRecordingResolutionString"+ highRecordingResolutionString);
                    SLog.e("lowRecordingResolutionString"+ lowRecordingResolutionString);
                    SettingData.setHighRecordingResolutionString(activity,highRecordingResolutionString);
                    SettingData.setLowRecordingResolutionString(activity,lowRecordingResolutionString);
                    // When DeviceUtil.hasKitKat() is false, the active resolution is also set to
                    // the high string.
                    if(!DeviceUtil.hasKitKat()){
                        SettingData.setResolution(activity, highRecordingResolutionString);
                    }

                }
                
                // The intro-entered analytics event goes out only while this is still a first run.
                if(isFirstRun)
                {
                    GoogleAnalyticsManager.getInstance(getApplicationContext()).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_INITIAL, Analytics.VALUE_ANALY_EVENT_ENTER, Analytics.VALUE_ANALY_LABEL_INTRO);
                    TapjoyManager.getInstance(getApplicationContext()).sendEnterFirstIntro();
                }

                Intent startIntent = new Intent(activity, IntroActivity.class);
                startActivity(startIntent);
            }

            @Override
            public void onFail(Throwable throwable) {
                SLog.i("onFail::" + throwable);
                Toaster.makeText(activity, "Unregistered Device", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        };

        // Normal-path update check. The first entry whose needUpdate returns true shows
        // UpdatePopup and stops the loop; otherwise the activity finishes. An empty list counts as
        // no update needed.
        final DDBManager.Callback<List<DDBUpdate>> normalUpdateCheckCallback = new DDBManager.Callback<List<DDBUpdate>>() {
            @Override
            public void onSuccess(List<DDBUpdate> result) {
                SLog.i(result);

                for (DDBUpdate updateInfo : result) {
                    if (updateInfo.needUpdate(currentVersionName)) {
                        SLog.i("YOU HAVE TO UPDATE THIS APPLICATION TO CONTINUE");
                        UpdatePopup.show(activity);
                        return;
                    }
                }

                finish();
            }

            @Override
            public void onFail(Throwable throwable) {
                SLog.i("onFail::" + throwable);
                Toaster.makeText(StartActivity.this.getApplicationContext(),
                		R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN,
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }
        };

        // Normal-path spec handler. It only stores the resolutions and, unlike the first-start
        // handler, opens no screen.
        final DDBManager.Callback<List<DDBModelSpec>> normalModelSpecCallback = new DDBManager.Callback<List<DDBModelSpec>>() {
            @Override
            public void onSuccess(List<DDBModelSpec> result) {
                SLog.i(result);
                DDBModelSpec spec = result.size() == 0 ? null : result.get(0);
                if (spec != null) {

                    String highRecordingResolutionString = spec.getHighWidth() + "x" + spec.getHighHeight();
                    String lowRecordingResolutionString = spec.getLowWidth() + "x" + spec.getLowHeight();
                    SLog.e("normalModelCallback");
                    SLog.e("highRecordingResolutionString" + highRecordingResolutionString);
                    SLog.e("lowRecordingResolutionString" + lowRecordingResolutionString);
                    SettingData.setHighRecordingResolutionString(activity,highRecordingResolutionString);
                    SettingData.setLowRecordingResolutionString(activity,lowRecordingResolutionString);
                    if(!DeviceUtil.hasKitKat()){
                        SettingData.setResolution(activity, highRecordingResolutionString);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                SLog.i("onFail::" + throwable);
                Toaster.makeText(StartActivity.this.getApplicationContext(),
                		R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN,
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }
        };

        // Created on the main thread inside onCreate, so it binds to that thread's looper and
        // shows the network toast and finishes there, whichever thread sends the message.
        final Handler mCheckInternetHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toaster.makeText(StartActivity.this.getApplicationContext(),
                		R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        };

        // First-start update handler. If no entry needs an update, it requests the model spec,
        // which chains into oobeModelSpecCallback, and then finishes. A failure is routed through
        // mCheckInternetHandler.
        final DDBManager.Callback<List<DDBUpdate>> oobeUpdateCheckCallback = new DDBManager.Callback<List<DDBUpdate>>() {
            @Override
            public void onSuccess(List<DDBUpdate> result) {
                SLog.i(result);

                for (DDBUpdate updateInfo : result) {
                    if (updateInfo.needUpdate(currentVersionName)) {
                        SLog.i("YOU HAVE TO UPDATE THIS APPLICATION TO CONTINUE");
                        UpdatePopup.show(activity);
                        return;
                    }
                }

                SLog.i("TRACE::OOBE RECORD MODEL SPEC CHECK...");
                DDBManager.getModelSpec(modelName, os_ver, oobeModelSpecCallback);

                finish();
            }

            @Override
            public void onFail(Throwable throwable) {
                SLog.i("onFail::" + throwable);
                mCheckInternetHandler.sendEmptyMessage(0);
                activity.finish();
            }
        };

        //**************** OOBE
        if (CommonUtil.getSharedPreferenceBoolean(this, "pref_first_start", true)) {

            // check about not samsung device
            if (false == DeviceUtil.isSamsungDevice() && !"true".equalsIgnoreCase(GameCastApplication.sSkipVendorValidation)) {
                // Shown when the vendor check fails and GameCastApplication.sSkipVendorValidation
                // is not "true" (case ignored). The cancel button and the back key both close the
                // activity.
                final GamecastDialogFragment cDialog = new GamecastDialogFragment(
                        GamecastDialogFragment.POPUP_CASE.POPUP_CASE9);

                View.OnClickListener cancelBtnListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        finish();
                    }
                };

                cDialog.addCustomKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                        }
                        // Returning false leaves the back key to the dialog's own handling after
                        // finish has been called.
                        return false;
                    }
                });

                // Passed as the link target for the supported-devices text.
                String localizedTermsUri = "www.naver.com";

                cDialog.setContentCASE9(R.string.MIDS_GC_HEADER_DEVICE_NOT_SUPPORTED_ABB,
                        R.string.MIDS_GC_POP_THIS_SERVICE_IS_ONLY_SUPPORTED_ON_SAMSUNG_DEVICES,
                        R.string.MIDS_GC_BODY_VIEW_A_LIST_OF_SUPPORTED_DEVICES, localizedTermsUri);
                cDialog.addCustomListener(cancelBtnListener, null);
                cDialog.show(getFragmentManager(), "");
            } else {
                // Reached when the vendor check passes or is skipped; the pass event is logged
                // only on a first run.
                if(isFirstRun){
                    GoogleAnalyticsManager.getInstance(getApplicationContext()).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_INITIAL, Analytics.VALUE_ANALY_EVENT_DONE, Analytics.VALUE_ANALY_LABEL_VENDORCHECK);
                    TapjoyManager.getInstance(getApplicationContext()).sendCheckVendor();
                }
                // and check os ver
                if (!DeviceUtil.hasJellyBean() && !"true".equalsIgnoreCase(GameCastApplication.sSkipOSValidation)) {
                    // Same dialog as the vendor case, shown when DeviceUtil.hasJellyBean() returns
                    // false, unless sSkipOSValidation is "true".
                    final GamecastDialogFragment cDialog = new GamecastDialogFragment(
                            GamecastDialogFragment.POPUP_CASE.POPUP_CASE9);

                    final View.OnClickListener cancelBtnListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cDialog.dismiss();
                            finish();
                        }
                    };

                    cDialog.addCustomKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                finish();
                            }
                            return false;
                        }
                    });

                    String localizedTermsUri = "www.naver.com";

                    cDialog.setContentCASE9(R.string.MIDS_GC_HEADER_DEVICE_NOT_SUPPORTED_ABB,
                            R.string.MIDS_GC_BODY_THIS_DEVICE_IS_NOT_SUPPORTED_SERVICE_FOR_THIS_DEVICE_WILL_BE_AVAILABLE_SOON,
                            R.string.MIDS_GC_BODY_VIEW_A_LIST_OF_SUPPORTED_DEVICES, localizedTermsUri);
                    cDialog.addCustomListener(cancelBtnListener, null);
                    cDialog.show(getFragmentManager(), "");
                } else {
                    if(isFirstRun)
                    {
                        GoogleAnalyticsManager.getInstance(getApplicationContext()).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_INITIAL, Analytics.VALUE_ANALY_EVENT_DONE, Analytics.VALUE_ANALY_LABEL_REC_AVAILABLE_CHECK);
                        TapjoyManager.getInstance(getApplicationContext()).sendRecAvailableCheck();
                    }
                    // With internet, the update check and both game-list loads are started and the
                    // activity finishes right away; the DDBManager callbacks carry the flow from
                    // there.
                    if (NetworkConfig.hasInternet(this, false)) {
                        SLog.i("TRACE::OOBE/ VERSION CHECK...");
                        DDBManager.getUpdateInfo(deviceModel, packageName, oobeUpdateCheckCallback);
                        SLog.i("TRACE::OOBE/ LOAD ALLOWED GAMES...");
                        GamePackageManager.getInstance(getApplicationContext()).loadAllowGames();
                        SLog.i("TRACE::OOBE/ LOAD FORBIDDEN GAMES...");
                        GamePackageManager.getInstance(getApplicationContext()).loadForbiddenGames();

                        finish();
                    } else {
                        SLog.a("No Internet.");
                        // Without internet, the handler shows the toast and finishes the activity.
                        mCheckInternetHandler.sendEmptyMessage(0);
                    }
                }
            }

        } else {
            //**************** NORMAL

            SLog.i("TRACE::STARTING GameListActivity...");
            // Later starts go straight to the game list while the checks below run alongside it.
            startActivity(new Intent(this, GamelistActivity.class));

            Runnable runUpdateCheck = new Runnable() {
                @Override
                public void run() {
                    SLog.i("TRACE::NORMAL/ VERSION CHECK...");
                    DDBManager.getUpdateInfo(deviceModel, packageName, normalUpdateCheckCallback);
                }
            };

            Runnable runModelSpecCheck = new Runnable() {
                @Override
                public void run() {
                    SLog.i("TRACE::NORMAL/ RECORD MODEL SPEC CHECK...");
                    DDBManager.getModelSpec(modelName, os_ver, normalModelSpecCallback);
                }
            };

            Runnable runLoadAllowGames = new Runnable() {
                @Override
                public void run()
                {
                    // Allowed games are reloaded only when loaded_allow_games is still false; a
                    // missing key defaults to false, so it also triggers a load.
                    if (false == CommonUtil.getSharedPreferenceBoolean(getApplicationContext(),
                            "loaded_allow_games", false)) {
                        SLog.i("TRACE::NORMAL/ RELOAD ALLOWED GAMES...(IF HAD NOT LOADED SUCCESSFULLY)");
                        GamePackageManager.getInstance(getApplicationContext()).loadAllowGames();
                    }
                }
            };

            Runnable runLoadForbiddenGames = new Runnable() {
                @Override
                public void run()
                {
                    SLog.i("TRACE::NORMAL/ LOAD FORBIDDEN GAMES...");
                    GamePackageManager.getInstance(getApplicationContext()).loadForbiddenGames();
                }
            };

            // dm.when submits the four runnables to the manager's executor and joins them into one
            // promise. A OneReject arrives if any runnable throws, which shows the network toast.
            // Failures that DDBManager reports to its callbacks go to those callbacks instead.
            DeferredManager dm = new DefaultDeferredManager();
            Promise<MultipleResults, OneReject, MasterProgress> promise = dm.when(runUpdateCheck, runModelSpecCheck, runLoadAllowGames, runLoadForbiddenGames);

            promise.fail(new FailCallback<OneReject>() {
                @Override
                public void onFail(OneReject oneReject) {
                    SLog.e("TRACE::" + oneReject);
                    Toaster.makeText(StartActivity.this.getApplicationContext(),
                    		R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN,
                            Toast.LENGTH_LONG).show();
                }
            });
            // The activity finishes without waiting for the promise to settle.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addActivity call in onCreate.
        ActivityHandler.getInstance().removeActivity(this);
    }
}
