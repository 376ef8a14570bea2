/*
 * onHandleIntent builds a YouTube client from an OAuth2 credential for the chosen account, checks
 * that the account has a channel, hands the file to ResumableUpload and then polls until YouTube
 * reports the video processed. Every outcome the activity must act on goes back as a local
 * broadcast: channel needed, authorization needed, upload started. A failed channel check that is
 * not about authorization does not stop the upload. The thread sleeps between status checks, so a
 * queued intent waits until the previous upload is done or the polls run out.
 */
package com.sec.game.gamecastglobal.activity.util.YouTubeUpload;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Uploads one recorded video to YouTube for the account chosen in YoutubeUploadActivity. The
 * intent data is the file Uri; the extras carry the account, title, description, package and
 * game name. Each intent is handled on the service's worker thread, one after another.
 */
public class UploadService extends IntentService {

    /**
     * Shared preference holding the root URL of the YouTube API. Unset, the real one is used.
     */
    public static final String PREF_YOUTUBE_ROOT_URL = "youtube_root_url";

    /** After the upload, the processing status is asked this many times at this interval. */
    private static final int PROCESSING_POLL_COUNT = 20;
    /**
     * 20 checks 15 s apart add up to at most about 5 minutes of waiting after an upload.
     */
    private static final long PROCESSING_POLL_INTERVAL_MS = 15000;

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Uri fileUri = intent.getData();
        String accountName = intent.getStringExtra(YoutubeUploadActivity.ACCOUNT_KEY);
        String title = intent.getStringExtra(YoutubeUploadActivity.UPLOAD_TITLE);
        String description = intent.getStringExtra(YoutubeUploadActivity.UPLOAD_DESCRIPTION);
        String packageName = intent.getStringExtra(YoutubeUploadActivity.UPLOAD_PACKAGENAME);
        String gameName = intent.getStringExtra(YoutubeUploadActivity.UPLOAD_GAMENAME);

        // Scopes come from Auth.SCOPES; the account name from the intent picks which Google
        // account signs the requests.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(Auth.SCOPES));
        credential.setSelectedAccountName(accountName);

        // The root URL is read from PREF_YOUTUBE_ROOT_URL, with YouTube.DEFAULT_ROOT_URL as the
        // default, and the package name is sent as the application name.
        YouTube youtube = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(CommonUtil.getSharedPreferenceString(getApplicationContext(), PREF_YOUTUBE_ROOT_URL, YouTube.DEFAULT_ROOT_URL))
                .setApplicationName(getPackageName())
                .build();

        // An account without a channel cannot upload; the activity then offers to create one.
        try {
            // Asks only for the channel ids of the signed-in account, which is enough to see
            // whether a channel exists.
            YouTube.Channels.List channelRequest = youtube.channels().list("id");
            channelRequest.setMine(true);
            ChannelListResponse channels = channelRequest.execute();
            if (channels.getItems() == null || channels.getItems().isEmpty()) {
                SLog.e("UploadService: no YouTube channel for " + accountName);
                sendLocalBroadcast(new Intent(YoutubeUploadActivity.NOTIFY_CHANNEL_CREATION_NEEDED));
                return;
            }
        } catch (GooglePlayServicesAvailabilityIOException e) {
            // Left to the upload, which reports it in its failure notification.
            SLog.e("UploadService: channel check failed : " + e);
        } catch (UserRecoverableAuthIOException e) {
            // The activity starts the consent screen and uploads again once it is granted.
            Intent authIntent = new Intent(YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT);
            authIntent.putExtra(YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT_PARAM, e.getIntent());
            sendLocalBroadcast(authIntent);
            return;
        } catch (IOException e) {
            // Any other failure shows up again in the upload, which reports it in its notification.
            SLog.e("UploadService: channel check failed : " + e);
        }

        // Sent only when the check found a channel or failed without needing a new channel or
        // authorization.
        sendLocalBroadcast(new Intent(YoutubeUploadActivity.NOTIFY_UPLOAD_STARTED));

        // The Uri's path is read as a local file path, so the data has to be a file Uri.
        File file = new File(fileUri.getPath());
        String videoId = null;
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // videoId stays null when the file cannot be opened or the upload yields no id; then
            // no status is polled.
            videoId = ResumableUpload.upload(youtube, fileInputStream, file.length(), fileUri, file.getAbsolutePath(),
                    getApplicationContext(), title, description, packageName, gameName);
        } catch (IOException e) {
            SLog.e("UploadService: cannot open " + file + " : " + e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    SLog.e("UploadService: cannot close " + file);
                }
            }
        }

        if (videoId == null) {
            return;
        }
        // YouTube processes the video after the upload; the "watch" notification waits for it.
        for (int i = 0; i < PROCESSING_POLL_COUNT; i++) {
            // The status is checked before each sleep, so a video processed at once is announced
            // without waiting. The notification comes only after processing is done.
            if (ResumableUpload.checkIfProcessed(videoId, youtube)) {
                ResumableUpload.showSelectableNotification(videoId, getApplicationContext());
                return;
            }
            // Blocks the IntentService worker thread; later intents queue behind it.
            SystemClock.sleep(PROCESSING_POLL_INTERVAL_MS);
        }
        // Once all checks fail, only this log line remains and no notification is shown from here.
        SLog.e("UploadService: video " + videoId + " not processed yet");
    }

    private void sendLocalBroadcast(Intent intent) {
        // Local broadcasts reach only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
