/*
 * Lets the user pick a game from a list fragment and register it with a server, with a progress
 * dialog up while the request runs. Choosing the register menu item builds that dialog, and its
 * show listener calls performRegister. performRegister gathers device, locale, region and carrier
 * values and sends them through a JSONParser. The parser's callbacks either record a success,
 * which reloads allowed games, drops the list item and refreshes the menu, or pick a failure
 * message. A failure notice is shown at once only while resumed; otherwise it is kept in fields,
 * saved across recreation and shown on the next onResume.
 */
package com.sec.game.gamecastglobal.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.controller.network.BaseParser;
import com.sec.game.gamecast.common.controller.network.JSONParser;
import com.sec.game.gamecast.common.controller.network.data.GameGlobalAllow;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.DeviceInfo;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.connectivity.DDBManager;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.data.RegisterGamelistAdapter;
import com.sec.game.gamecastglobal.fragment.RegisterGameListFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RegisterGamelistActivity extends CommonActivity {
    static final String TAG = "JORDAN";

    Fragment fragment;
    /**
     * Holds the request currently running so the progress dialog's cancel button can cancel it;
     * each call to performGameGlobalAllow replaces it.
     */
    private JSONParser<GameGlobalAllow> mGameGlobalAlowAddParser = null;
    /**
     * Non-null while a registration dialog is tracked; onOptionsItemSelected uses this to refuse a
     * second request, and dismissRegisteringProgressDialog always clears it.
     */
    GamecastDialogFragment requestRegisterDialog = null;
    GamecastDialogFragment noticeDialog = null;
    /**
     * True between onResume and onPause; onPostExecute reads it to choose between showing a
     * failure notice now or deferring it.
     */
    private boolean isResumeState = false;
    /**
     * Set when a failure result arrives while paused, and cleared once the deferred notice is
     * shown or a new registration starts.
     */
    boolean needNoticePopup = false;
    /**
     * String resource id of the failure notice, -1 until a failure result arrives; saved and
     * restored so a deferred notice survives recreation.
     */
    int contentString = -1;
    /**
     * Passed through to setContentCASE1; the shown code only ever holds -1 here or its own saved
     * value.
     */
    int contentValue = -1;
    /**
     * Set once any registration returns code 0 and never reset, so finish() reports success even
     * if later attempts fail.
     */
    boolean isSuccess = false;
    boolean isRunningToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registergamelist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A new fragment is made on every onCreate, and replace keeps only one in the container;
        // commitAllowingStateLoss keeps the commit from throwing if state was already saved.
        fragment = new RegisterGameListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "TAG_REGISTER_GAME").commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The caller receives result code 99 and reads the success flag under this extra key.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("pref_installedgamelist_registered_success", isSuccess);
        setResult(99, resultIntent);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps a pending failure notice, so one that arrived while paused still appears after the
        // activity is recreated.
        outState.putBoolean("register_need_noticepopup", needNoticePopup);
        outState.putInt("register_noticepopup_contentstring", contentString);
        outState.putInt("register_noticepopup_contentsvalue", contentValue);
        super.onSaveInstanceState(outState);

        SLog.d("onSaveInstanceState :" + needNoticePopup);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs before onResume, so the restored flag is seen there; a
        // missing content key falls back to the unknown-error string.
        needNoticePopup = savedInstanceState.getBoolean("register_need_noticepopup", false);
        contentString = savedInstanceState.getInt("register_noticepopup_contentstring", R.string.popup_registergame_content_unknown_error);
        contentValue = savedInstanceState.getInt("register_noticepopup_contentsvalue", -1);

        SLog.d("onRestoreInstanceState :" + needNoticePopup);
    }

    @Override
    protected void onResume() {
        isResumeState = true;
        super.onResume();

        SLog.d("onResume :needNoticePopup :" + needNoticePopup + " , contentString :" + contentString);
        // Deferred notice path: the request reference is cleared so the register item works again,
        // and makeNoticeDialog(-1, -1) falls back to the stored contentString. The flag is cleared
        // so the notice shows once.
        if (needNoticePopup) {
            requestRegisterDialog = null;
            makeNoticeDialog(-1, -1);
            noticeDialog.show(getFragmentManager(), "");
            needNoticePopup = false;
        }
    }

    @Override
    protected void onPause() {
        // Always drops the progress dialog and its reference when paused. A result that arrives
        // while paused therefore takes the deferred-notice path.
        dismissRegisteringProgressDialog();
        isResumeState = false;
        super.onPause();
        SLog.d("onPause");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SLog.d("onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_registergame, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        SLog.d("onPrepareOptionsMenu");

        // Item 0 is the register action, enabled and visible only while the fragment's getCnt() is
        // above zero. After the last game is registered, invalidateOptionsMenu brings control here
        // and hides it.
        if (fragment != null) {
            if (((RegisterGameListFragment) fragment).getCnt() > 0) {
                menu.getItem(0).setEnabled(true);
                menu.getItem(0).setVisible(true);
            } else {
                menu.getItem(0).setEnabled(false);
                menu.getItem(0).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_register:
                // Only starts when no registration dialog is tracked, so repeated taps do not
                // launch parallel requests.
                if (requestRegisterDialog == null) {
                    initComponents();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*============================================
	* LOCAL METHODs...
	* ============================================*/
    private void initComponents() {
        SLog.d("country : " + getSystemPropertyValue("persist.sys.country"));
        SLog.d("language : " + getSystemPropertyValue("persist.sys.language"));

        String packageName = RegisterGamelistAdapter.getPackageNameOfSelectedItem();
        // With nothing selected, no dialog is shown and requestRegisterDialog stays null.
        if (packageName == null) {
            return;
        }
        requestRegisterDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE2);
        requestRegisterDialog.setContentCASE2(R.string.MIDS_GC_HEADER_REGISTER, R.string.MIDS_GC_POP_REGISTERING_ING);
        requestRegisterDialog.addCustomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button cancels the running request before dismissing the dialog; the
                // later onCancel callback may dismiss again, which only clears the already null
                // reference.
                if (mGameGlobalAlowAddParser != null) {
                    mGameGlobalAlowAddParser.cancel(true);
                }
                dismissRegisteringProgressDialog();
            }
        }, null);
        // Non-cancelable so the dialog can only close through its button or a request callback.
        requestRegisterDialog.setCancelable(false);
        // The request starts from onShow, so it begins only once the dialog is visible; the
        // listener must be set before show is called.
        requestRegisterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                performRegister();
            }
        });
        // Starting a new request drops any pending deferred notice.
        needNoticePopup = false;
        requestRegisterDialog.show(getFragmentManager(), "");
    }

    /**
     * Returns true only when a tracked dialog reports getShowsDialog and is dismissed; in every
     * case the reference is cleared, which lets the register item start a new request.
     */
    private boolean dismissRegisteringProgressDialog() {
        boolean result = false;
        if (requestRegisterDialog != null && requestRegisterDialog.getShowsDialog()) {
            SLog.d("dismissRegisteringProgressDialog.getDialog().dismiss()");
            requestRegisterDialog.dismissAllowingStateLoss();
            requestRegisterDialog = null;
            result = true;
        } else {
            requestRegisterDialog = null;
        }
        return result;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(key, def),
     * with an empty default for a missing key. A reflection failure yields a descriptive text
     * instead of null, and that text flows into logs and the DeviceLocale header.
     */
    private String getSystemPropertyValue(String key) {
        String value = null;

        try {
            Class<?> getSystemPropertyClass = Class.forName("android.os.SystemProperties");

            Method get = null;
            try {
                get = getSystemPropertyClass.getMethod("get", new Class[]{String.class, String.class});
                if (get == null) {
                    value = "Failure!?";
                } else {
                    try {
                        // The method is static, so the Class object passed as receiver is ignored
                        // by invoke.
                        value = (String) get.invoke(getSystemPropertyClass, new Object[]{key, ""});
                    } catch (IllegalAccessException e) {
                        value = "IllegalAccessException";
                    } catch (IllegalArgumentException e) {
                        value = "IllegalArgumentException";
                    } catch (InvocationTargetException e) {
                        value = "InvocationTargetException";
                    }
                }
            } catch (NoSuchMethodException e) {
                value = "SystemProperties.get(String key, String def) method is not found";
            }

        } catch (ClassNotFoundException e) {
            value = "SystemProperties class is not found";
        }

        return value;
    }

    private void performRegister() {
        SLog.d("persist.sys.country : " + this.getSystemPropertyValue("persist.sys.country"));
        SLog.d("persist.sys.language : " + this.getSystemPropertyValue("persist.sys.language"));

        // The selection is read again because this runs later, from the dialog's onShow; if it is
        // gone, no request is sent.
        String packageName = RegisterGamelistAdapter.getPackageNameOfSelectedItem();
        if (packageName == null) {
            return;
        }
        String deviceModel = DeviceInfo.getModelName();
        // The locale header value comes from the same reflective read, so it is empty when the
        // property is not set.
        String deviceLocale = this.getSystemPropertyValue("persist.sys.language");

        String region = DDBManager.getRegion().getName();
        String country_code = DeviceUtil.getCountryCode(this);
        String mcc = DeviceUtil.getMCC(this);
        String mnc = DeviceUtil.getMNC(this);

        SLog.d("packageName / deviceModel / deviceLocale / region / country_code / mcc / mnc => " + packageName + " / " + deviceModel + " / " + deviceLocale + " / " + region + " / " + country_code + " / " + mcc + " / " + mnc);
        performGameGlobalAllow(packageName, deviceModel, deviceLocale, region, country_code, mcc, mnc);
    }

    /**
     * Model, locale and the two carrier codes are sent as request headers, while package name,
     * region and country code go into the request parameters via getParamData2.
     */
    private void performGameGlobalAllow(String pkgname, String deviceModel, String deviceLocale, String region, String country_code, String mcc, String mnc) {
        GameGlobalAllow data = new GameGlobalAllow();
        mGameGlobalAlowAddParser = new JSONParser<GameGlobalAllow>(this, data);
        mGameGlobalAlowAddParser.addRequestHeader("DeviceModel", deviceModel);
        mGameGlobalAlowAddParser.addRequestHeader("DeviceLocale", deviceLocale);
        mGameGlobalAlowAddParser.addRequestHeader("Mcc", mcc);
        mGameGlobalAlowAddParser.addRequestHeader("Mnc", mnc);

        // Final so the anonymous listener can pass it to Toaster as the context.
        final Context activity = this;

        mGameGlobalAlowAddParser.setOnExecute(new BaseParser.OnExecuteListener<GameGlobalAllow>() {
            @Override
            public void onPreExecute() {
                // Each callback returns early while the activity is finishing, so no dialogs or
                // toasts are touched then.
                if (isFinishing()) {
                    return;
                }
            }

            @Override
            public void onPostExecute(GameGlobalAllow data) {
                if (isFinishing()) {
                    return;
                }

                // The server code arrives as a string; a value that is not a number makes
                // Integer.valueOf throw NumberFormatException here.
                int retCode = Integer.valueOf(data.getResult_code());
                switch (retCode) {
                    case 0:    //Valid
                        // Success reloads the allowed game list, removes the item from the
                        // fragment and refreshes the menu, then returns so the failure notice path
                        // below is skipped.
                        GamePackageManager.getInstance(getApplicationContext()).loadAllowGames();
                        Toaster.makeText(activity, getString(R.string.MIDS_GC_TPOP_GAME_REGISTERED_YOU_CAN_RECORD_NOW), Toast.LENGTH_SHORT).show();

                        isSuccess = true;
                        if (fragment != null) {
                            ((RegisterGameListFragment) fragment).removeItem();
                            invalidateOptionsMenu();
                        }
                        dismissRegisteringProgressDialog();
                        return;
                    case 241:
                        contentString = R.string.MIDS_GC_POP_YOU_CAN_ONLY_REGISTER_GAME_APPS_DOWNLOADED_FROM_THE_GAMES_CATEGORY;
                        break;
                    case 240:
                        contentString = R.string.MIDS_GC_POP_YOU_CANNOT_REGISTER_GAME_APPS_DOWNLOADED_FROM_UNKNOWN_SOURCES;
                        break;
                    case 245:
                    // Codes 215 and 245 share the policy-violation message; any unlisted code, for
                    // example 500, gets the unknown-error message.
                    case 215:
                        contentString = R.string.MIDS_GC_POP_THE_SELECTED_GAME_APP_CANNOT_BE_REGISTERED_DUE_TO_A_POLICY_VIOLATION;
                        break;
                    default:
                        contentString = R.string.MIDS_GC_POP_UNABLE_TO_REGISTER_THE_SELECTED_APP_AN_UNKNOWN_ERROR_HAS_OCCURRED;
                        break;
                }

                // Shown now while the activity is resumed, even if an earlier onPause already
                // dismissed the progress dialog. Otherwise the notice is deferred to the next
                // onResume through needNoticePopup.
                dismissRegisteringProgressDialog();
                // For example, code 240 received while paused sets needNoticePopup, and onResume
                // later shows the unknown-sources message from contentString.
                if (isResumeState) {
                    makeNoticeDialog(contentString, contentValue);
                    noticeDialog.show(getFragmentManager(), "");
                } else {
                    needNoticePopup = true;
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                if (isFinishing()) {
                    return;
                }
                SLog.d("RegisterGamelistActivity::performGameGlobalAllow::onProgressUpdate > " + progress);
            }

            @Override
            public void onNoInternet() {
                if (isFinishing()) {
                    return;
                }

                SLog.d("RegisterGamelistActivity::performGameGlobalAllow::onNoInternet");
                Toaster.makeText(activity, getString(R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN), Toast.LENGTH_SHORT).show();
                // Set when the no-network toast is shown; only onCancel clears it.
                isRunningToast = true;
            }

            @Override
            public void onError() {
                if (isFinishing()) {
                    return;
                }
                SLog.d("RegisterGamelistActivity::performGameGlobalAllow::onError");
                // A transport error shows only a toast and closes the progress dialog; no notice
                // dialog is built.
                Toaster.makeText(activity, getString(R.string.registergameactivity_unknown_error), Toast.LENGTH_SHORT).show();
                dismissRegisteringProgressDialog();
            }

            @Override
            public void onCancel() {
                if (isFinishing()) {
                    return;
                }

                SLog.d("RegisterGamelistActivity::performGameGlobalAllow::onCancel");
                if (isRunningToast) isRunningToast = false;

                dismissRegisteringProgressDialog();
            }
        });

        // Starts the request; the outcome arrives only through the callbacks set above.
        mGameGlobalAlowAddParser.execute(data.getParamData2(pkgname, region, country_code));
    }

    /**
     * Builds the failure notice without showing it; callers call show. A content of -1 means use
     * the field contentString, as the deferred path in onResume does; the OK button dismisses the
     * dialog.
     */
    void makeNoticeDialog(int _contentString, int _contentValue) {
        noticeDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE1);
        noticeDialog.setButtonCustomMode(true);
        noticeDialog.setButtonString(R.string.MIDS_GC_BUTTON_OK, -1);
        noticeDialog.addCustomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismiss();
            }
        }, null);

        int content;
        if (_contentString == -1) {
            content = contentString;
        } else {
            content = _contentString;
        }
        noticeDialog.setContentCASE1(R.string.MIDS_GC_HEADER_REGISTRATION_FAILED_ABB, content, _contentValue);
    }
}
