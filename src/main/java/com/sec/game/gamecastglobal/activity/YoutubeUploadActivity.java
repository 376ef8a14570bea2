/*
 * Hosts the YouTube upload screen and hands the actual upload to UploadService. onCreate either
 * opens an already uploaded video on YouTube and finishes, or loads the saved account and shows
 * YoutubeUploadFragment for the file named in the intent. beginUpload caches the file, title and
 * description, checks Google Play Services, then either asks for an account or goes through
 * startUpload to uploadVideo, which starts the service. Later steps such as the account dialog,
 * authorization and the activity results reuse the cached upload fields, so beginUpload must run
 * first. While resumed, the activity listens for local broadcasts that request authorization,
 * report the upload start or report a missing channel.
 */
package com.sec.game.gamecastglobal.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sec.game.gamecast.common.analytics.AnalyticsUtil;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.GoogleAccountManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.ui.GamecastDialogFragment;
import com.sec.game.gamecastglobal.CommonActivity;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.util.YouTubeUpload.UploadService;
import com.sec.game.gamecastglobal.fragment.YoutubeUploadFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class YoutubeUploadActivity extends CommonActivity{

    /**
     * Intent extra read by onCreate only when no "filename" extra is present; it becomes the video
     * id in the watch URL.
     */
    public static final String YOUTUBE_ID = "youtubeId";
    /**
     * Local broadcast actions handled by UploadBroadcastReceiver; the activity registers for all
     * three in onResume.
     */
    public static final String REQUEST_AUTHORIZATION_INTENT = "com.sec.game.gamecast.global.RequestAuth";
    public static final String NOTIFY_UPLOAD_STARTED = "com.sec.game.gamecast.global.NotifyUploadStarted";
    public static final String NOTIFY_CHANNEL_CREATION_NEEDED = "com.sec.game.gamecast.global.NotifyChannelCreationNeeded";
    /**
     * Extra key under which a REQUEST_AUTHORIZATION_INTENT broadcast carries the Intent to launch.
     */
    public static final String REQUEST_AUTHORIZATION_INTENT_PARAM = "com.sec.game.gamecast.global.RequestAuth.param";

    public static final String MESSAGE_KEY = "message";
    /**
     * Used both as the default SharedPreferences key for the chosen account and as the account
     * extra on the upload service intent.
     */
    public static final String ACCOUNT_KEY = "accountName";
    public static final String UPLOAD_TITLE = "uploadTitle";
    public static final String UPLOAD_DESCRIPTION = "uploadDescription";
    public static final String UPLOAD_PACKAGENAME = "uploadPackageName";
    public static final String UPLOAD_GAMENAME = "uploadGameName";

    /**
     * Request codes passed with started activities and dialogs so that onActivityResult can tell
     * the results apart.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    private static final int REQUEST_GMS_ERROR_DIALOG = 1;
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_AUTHORIZATION = 3;
    /**
     * Created lazily in chooseAccountAndUpload; it stays null until that dialog has been shown,
     * which onActivityResult checks.
     */
    GoogleAccountManager gam;
    private String mChosenAccountName;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu is built, and setUploadMenuEnabled
     * does nothing before then.
     */
    private MenuItem menuItemUpload;

    private UploadBroadcastReceiver broadcastReceiver;

    /**
     * Cached by beginUpload so that asynchronous continuations can restart the same upload.
     */
    private Uri _uriFileToUpload;
    private String _titleToSubmit;
    private String _descriptionToSubmit;
    private ActionBar mActionBar = null;
    /**
     * Name of the recorded file; used to look up the LocalVideoMetaData that supplies the package
     * name and game title.
     */
    private String fileName;

    Fragment fragment;
    /**
     * Starts false, so the upload menu item stays hidden and disabled until
     * changeOptionMenuStatus(true) is called.
     */
    boolean optionMenuStatus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets Roboto Regular as the default font for views that Calligraphy styles.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        mActionBar = getSupportActionBar();
        mActionBar.setTitle(R.string.MIDS_GC_HEADER_UPLOAD_TO_YOUTUBE_ABB);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("filename");

        // With no file to upload the activity only redirects: it opens the watch URL if an id is
        // present, and it always finishes.
        if (fileName == null) {
            // Opened from the "Watch your video" notification: the uploaded video opens on YouTube.
            String youtubeId = intent.getStringExtra(YOUTUBE_ID);
            if (youtubeId != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + youtubeId)));
            }
            finish();
        } else {
            // Reads the saved account before the fragment is shown; it stays null if none was ever
            // saved.
            loadAccount();
            Bundle args = new Bundle();
            args.putString("filename", fileName);

            fragment = new YoutubeUploadFragment();
            fragment.setArguments(args);

            // commitAllowingStateLoss lets the transaction go through even after the instance
            // state has been saved, instead of throwing IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "youtube_upload")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_youtubeupload, menu);
        // Treats the first item of the inflated menu as the upload action.
        menuItemUpload = menu.getItem(0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after every invalidateOptionsMenu call and sets both the enabled and visible flags
        // of the first item from optionMenuStatus.
        menu.getItem(0).setEnabled(optionMenuStatus);
        menu.getItem(0).setVisible(optionMenuStatus);
        return super.onPrepareOptionsMenu(menu);
    }

    public void changeOptionMenuStatus(boolean _status) {
        SLog.d("ymorgan", "optionMenuStatus :" + optionMenuStatus + " , _status :" + _status);
        // Rebuilds the menu only when the value actually changes.
        if (_status != optionMenuStatus) {
            optionMenuStatus = _status;
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver instance is kept and reused across resume cycles.
        if (broadcastReceiver == null) {
            broadcastReceiver = new UploadBroadcastReceiver();
        }
        IntentFilter intentFilter1 = new IntentFilter(REQUEST_AUTHORIZATION_INTENT);
        IntentFilter intentFilter2 = new IntentFilter(NOTIFY_CHANNEL_CREATION_NEEDED);
        IntentFilter intentFilter3 = new IntentFilter(NOTIFY_UPLOAD_STARTED);

        // The same receiver is registered under three filters, so the single unregisterReceiver
        // call in onPause removes all three.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter1);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter2);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter3);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts are therefore handled only between onResume and onPause;
        // LocalBroadcastManager delivers only to receivers registered at send time and does not
        // queue for later.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    private class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents matching one of the three registered actions reach this receiver, so
            // the action is never null here.
            switch (intent.getAction()) {
                case REQUEST_AUTHORIZATION_INTENT:
                    SLog.e("Request auth received - executing the intent");
                    Intent toRun = intent.getParcelableExtra(REQUEST_AUTHORIZATION_INTENT_PARAM);
                    if (toRun != null) {
                        // The authorization result comes back to onActivityResult under
                        // REQUEST_AUTHORIZATION.
                        startActivityForResult(toRun, REQUEST_AUTHORIZATION);
                    }
                    break;

                case NOTIFY_UPLOAD_STARTED:
                    SLog.e("NOTIFY_UPLOAD_STARTED - !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    SLog.e(" ");
                    SLog.e(" ");
                    SLog.e(" ");
                    // Once the service reports that the upload has started, the screen closes.
                    finish();

                    break;
                case NOTIFY_CHANNEL_CREATION_NEEDED:
                    SLog.e("NOTIFY_CHANNEL_CREATION_NEEDED - !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    SLog.e(" ");
                    SLog.e(" ");
                    SLog.e(" ");

                    // A single-button notice; the null first listener in addCustomListener leaves
                    // only the OK action, which just dismisses.
                    GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE1);
                    View.OnClickListener btn2Listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cDialog.dismiss();
                        }
                    };
                    cDialog.setContentCASE1(R.string.MIDS_GC_HEADER_CREATE_YOUTUBE_CHANNEL, R.string.MIDS_GC_POP_YOU_DO_NOT_HAVE_A_YOUTUBE_CHANNEL_YOU_CAN_UPLOAD_YOUR_VIDEO_AFTER_CREATING_A_CHANNEL_ON_YOUTUBE, -1);
                    cDialog.setButtonString(-1, R.string.MIDS_GC_BUTTON_OK);
                    cDialog.setButtonCustomMode(true);
                    cDialog.addCustomListener(null, btn2Listener);
                    cDialog.show(getFragmentManager(), "");

                    // Re-enables the upload item so the user can retry after creating a channel.
                    setUploadMenuEnabled(true);
                    break;

            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                SLog.e("REQUEST_GOOGLE_PLAY_SERVICES : (" + resultCode + ") => " + data);
                // On RESULT_OK the upload item is re-enabled; otherwise the check runs again and
                // shows the error dialog once more if the problem is still user-recoverable.
                if (resultCode == Activity.RESULT_OK) {
                    setUploadMenuEnabled(true);
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;
            case REQUEST_GMS_ERROR_DIALOG:
                SLog.e("REQUEST_GMS_ERROR_DIALOG : (" + resultCode + ") => " + data);
                setUploadMenuEnabled(true);

                break;
            case REQUEST_AUTHORIZATION:
                SLog.e("REQUEST_AUTHORIZATION : (" + resultCode + ") => " + data);
                // Only a successful result whose extras hold an account name restarts the upload;
                // every other outcome just re-enables the upload item.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String possibleAccount = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (possibleAccount != null) {
                        mChosenAccountName = possibleAccount;
                        LocalVideoMetaData lvmd = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(this, fileName);
                        startUpload(_uriFileToUpload, _titleToSubmit, _descriptionToSubmit, lvmd.getPkgName(), lvmd.getGameTitle());
                    }else{
                    	setUploadMenuEnabled(true);
                    }
                }
                else{
                	setUploadMenuEnabled(true);
                }
                break;
            // Reads the account added through GoogleAccountManager; without a gam instance there
            // is nothing to read.
            case 7:
                // returning from adding a Google account
                if (gam == null) {
                    setUploadMenuEnabled(true);
                    break;
                }

                String newChosenAccount = gam.getNewAccount();
                if (newChosenAccount != null) {
                    mChosenAccountName = newChosenAccount;
                    // Saved before uploading because uploadVideo reloads the account from
                    // preferences.
                    saveAccount();

                    LocalVideoMetaData lvmd = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(this, fileName);
                    startUpload(_uriFileToUpload, _titleToSubmit, _descriptionToSubmit, lvmd.getPkgName(), lvmd.getGameTitle());
                } else {
                	setUploadMenuEnabled(true);
                }
                break;
        }
    }

    /**
     * Reports the upload start to analytics under the resolved game name, then calls uploadVideo.
     * The event is sent even if uploadVideo then skips the upload.
     */
    private void startUpload(Uri uriFileToUpload, String titleToSubmit, String description_to_submit, String pkgName, String title) {

        SLog.e(" ");
        SLog.e(" ");
        SLog.e("Now Start Uploading !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        SLog.e(" ");
        SLog.e(" ");

        String gamename = AnalyticsUtil.getAnalyticsGameName(this, pkgName,
                title);
        TapjoyManager.getInstance(getApplicationContext()).sendYoutubeUploadStart(gamename, null);
        uploadVideo(uriFileToUpload, titleToSubmit, description_to_submit, pkgName, title);
    }

    private void loadAccount() {
        // Default null, which uploadVideo treats as "no account".
        mChosenAccountName = PreferenceManager.getDefaultSharedPreferences(this).getString(ACCOUNT_KEY, null);
    }

    /**
     * Returns the saved account name only if GoogleAccountManager still lists it on the device,
     * otherwise null. An unsaved key is read as "" and checked the same way.
     */
    private String peekAccount() {
        String accountName = PreferenceManager.getDefaultSharedPreferences(this).getString(ACCOUNT_KEY, "");

        GoogleAccountManager googleManager = new GoogleAccountManager(this);
        if (!googleManager.isAccountNameInList(accountName)) {
            accountName = null;
        }
        return accountName;
    }

    private void saveAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously and returns only after the value has been stored.
        sp.edit().putString(ACCOUNT_KEY, mChosenAccountName).commit();
    }

    public void uploadVideo(Uri fileUri, String title, String description, String pkgName, String gamename) {
        // Overwrites mChosenAccountName with the saved preference, so the account sent to the
        // service is the last one written by saveAccount.
        loadAccount();
        SLog.e("mChosenAccountName = " + mChosenAccountName);

        // With no account, or with a null file Uri, nothing is started and the upload item is not
        // re-enabled here.
        if (mChosenAccountName == null) {
            SLog.e("mChosenAccountName NULL !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + mChosenAccountName);
        } else if (fileUri != null) {
            // The file travels as the intent data, and the account, texts, package and game name
            // travel as extras under the public key constants.
            Intent uploadIntent = new Intent(this, UploadService.class);
            uploadIntent.setData(fileUri);
            uploadIntent.putExtra(ACCOUNT_KEY, mChosenAccountName);
            uploadIntent.putExtra(UPLOAD_TITLE, title);
            uploadIntent.putExtra(UPLOAD_DESCRIPTION, description);
            uploadIntent.putExtra(UPLOAD_PACKAGENAME, pkgName);
            uploadIntent.putExtra(UPLOAD_GAMENAME, gamename);
            this.startService(uploadIntent);

            SLog.e("Now starting Upload Service...");

        }

    }


    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        // Posts to the UI thread so that the method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing or acting on this dialog returns to onActivityResult with
                // REQUEST_GOOGLE_PLAY_SERVICES.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode, YoutubeUploadActivity.this,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    /**
     * Check that Google Play services APK is installed and up to date. Will
     * launch an error dialog for the user to update Google Play Services if
     * possible.
     *
     * @return true if Google Play Services is available and up to date on this
     * device; false otherwise
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // When the status is user-recoverable the error dialog is shown and the caller does not
        // proceed; the flow resumes from onActivityResult.
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    /**
     * Shows a radio list of the device's Google accounts plus an add-account choice. Picking an
     * account saves it and starts the upload, while cancel re-enables the upload item.
     */
    private void chooseAccountAndUpload() {
        if (gam == null) {
            gam = new GoogleAccountManager(this);
        }

        final GamecastDialogFragment cDialog = new GamecastDialogFragment(GamecastDialogFragment.POPUP_CASE.POPUP_CASE_GoogleAccount);
        // Not cancelable, so only the two buttons can close the dialog and each path decides what
        // happens to the upload item.
        cDialog.setCancelable(false);
        View.OnClickListener okBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected radio tag is either the special add-account value or an account
                // e-mail.
                String checkedValue = GamecastDialogFragment.getCurrentRadioTag(v, GamecastDialogFragment.POPUP_CASE.POPUP_CASE_GoogleAccount);

                if (checkedValue.equals(Define.VALUE_ADD_GOOGLE_ACCOUNT)) {
                    // Hands off to GoogleAccountManager to add an account; no upload starts from
                    // this click.
                    gam.startAddGoogleAccountForResult();
                } else {
                    mChosenAccountName = checkedValue;
                    saveAccount();

                    // Uses the button's context to look up the metadata for the cached file name.
                    LocalVideoMetaData lvmd = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(v.getContext(), fileName);
                    startUpload(_uriFileToUpload, _titleToSubmit, _descriptionToSubmit, lvmd.getPkgName(), lvmd.getGameTitle());
                }
                cDialog.dismiss();
            }
        };
        View.OnClickListener cancelBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                setUploadMenuEnabled(true);
            }
        };

        cDialog.setContentGoogleAccounts(gam.getCurrentGoogleAccountEmails());
        cDialog.addCustomListener(cancelBtnListener, okBtnListener);
        cDialog.show(getFragmentManager(), "");
    }


    /**
     * Does nothing until the options menu has been created.
     */
    private void setUploadMenuEnabled(boolean flag) {
        if (menuItemUpload != null) {
            menuItemUpload.setEnabled(flag);
            invalidateOptionsMenu();
        }
    }

    /**
     * Entry point for an upload. Stores the inputs for later continuations, appends a fixed
     * promotional footer to the description, and then decides between the account chooser and an
     * immediate upload.
     */
    public void beginUpload(Uri uriFileToUpload, String titleToSubmit, String descriptionToSubmit) {
        this._uriFileToUpload = uriFileToUpload;
        this._titleToSubmit = titleToSubmit;
        {
            this._descriptionToSubmit= descriptionToSubmit ;

                   // String concatenation turns a null description into the text "null" followed
                   // by the footer.
                   this._descriptionToSubmit+="\n\nRecorded by Game Recorder+"+"\n"+" Download now to record & share your gameplay at ease!"+"\n"+" https://play.google.com/store/apps/details?id=com.sec.game.gamecast.global";
        }


        // If Play Services needs user action, nothing more happens here and the dialog result
        // drives the next step.
        if (checkGooglePlayServicesAvailable()) {
            // With no saved account, or one no longer on the device, the user is asked to choose
            // one.
            if (peekAccount() == null || peekAccount().length() == 0) {
                chooseAccountAndUpload();
            } else {
                LocalVideoMetaData lvmd = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(this, fileName);
                // Passes the footer-extended description, not the raw parameter.
                startUpload(uriFileToUpload, titleToSubmit, _descriptionToSubmit, lvmd.getPkgName(), lvmd.getGameTitle());
            }
        }

    }
}
