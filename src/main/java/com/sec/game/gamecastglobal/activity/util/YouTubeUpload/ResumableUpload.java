/*
 * Uploads a video stream to YouTube through the Data API client, reports progress in one
 * notification, and returns the new video's ID, or null on failure. upload creates a single
 * NotificationCompat.Builder that its progress listener and notifyFailedUpload both update under
 * Define.UPLOAD_NOTIFICATION_ID, so the progress, done and failure states replace each other in
 * place. An authorization error is not shown there; it is sent as a local broadcast named by
 * YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT. After an upload, checkIfProcessed asks
 * YouTube whether processing succeeded, and showSelectableNotification posts a separate
 * notification that opens the video by ID.
 */
package com.sec.game.gamecastglobal.activity.util.YouTubeUpload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.AnalyticsUtil;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads recorded videos to YouTube with a resumable upload, shows the progress
 * in a notification and checks the processing status of uploaded videos.
 */
public class ResumableUpload {

    private static final String TAG = "DEV::";
    /**
     * Content type given to the upload stream; it names no specific video format.
     */
    private static String VIDEO_FILE_FORMAT = "video/*";
    /**
     * Processing status value that checkIfProcessed treats as finished.
     */
    private final static String SUCCEEDED = "succeeded";

    public static final String[] DEFAULT_KEYWORDS = { "MultiSquash",
            "Game" };

    /**
     * Blocks until the whole upload finishes or fails, so it must run off the main thread.
     * fileSize must be the stream's byte length, because it drives both the upload length and the
     * notification figures. mFileUri supplies the first tap target and the file names used in
     * titles.
     */
    public static String upload(YouTube youtube, InputStream fileInputStream,
                                long fileSize, final Uri mFileUri, String path, final Context context, String title,
                                String description, String packageName, String appname) {

        final NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // This one builder is shared with the progress listener and the failure path, so each
        // update keeps earlier settings, such as the small icon, unless they are overwritten.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent notificationIntent = new Intent(context, YoutubeUploadActivity.class);
        notificationIntent.setData(mFileUri);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        // The first tap target opens YoutubeUploadActivity for this file; FLAG_CANCEL_CURRENT with
        // request code 0 replaces any earlier matching PendingIntent.
        final PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentTitle(title).setContentText(description)
                .setSmallIcon(R.drawable.gc_app_icon_96)
                .setContentIntent(contentIntent);

        // Stays null unless execute returns, so every caught failure returns null.
        String videoId = null;
        try {
            // Add extra information to the video before uploading.
            Video videoObjectDefiningMetadata = new Video();

            // Set the video to be publicly visible.
            VideoStatus status = new VideoStatus();
            status.setPrivacyStatus("public");
            videoObjectDefiningMetadata.setStatus(status);

            // Set video snippet
            VideoSnippet snippet = new VideoSnippet();
            // A null title or description is sent as a single space instead.
            snippet.setTitle(title == null ? " "  : title);
            snippet.setDescription(description == null ? " " : description);
            snippet.setTags(Arrays.asList(new String[] { Constants.DEFAULT_KEYWORD }));
            videoObjectDefiningMetadata.setSnippet(snippet);

            // Wrap the video stream as the upload content.
            InputStreamContent mediaContent = new InputStreamContent( VIDEO_FILE_FORMAT, new BufferedInputStream(fileInputStream));
            // The known length lets the resumable uploader report getProgress and byte counts
            // against the full size.
            mediaContent.setLength(fileSize);

            // Insert the video. The command sends three arguments. The first
            // specifies which information the API request is setting and which
            // information the API response should return. The second argument
            // is the video resource that contains metadata about the new video.
            // The third argument is the actual video content.
            final YouTube.Videos.Insert videoInsert = youtube.videos().insert("snippet,statistics,status", videoObjectDefiningMetadata, mediaContent);

            // Set the upload type and add an event listener.
            final MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();

            // Indicate whether direct media upload is enabled. A value of "True" indicates that direct media upload is enabled and that the entire media content will be uploaded in a single request. A value of "False," which is the default, indicates that the request will use the resumable media upload protocol, which supports the ability to resume an upload operation after a network interruption or other transmission failure, saving time and bandwidth in the event of network failures.
            uploader.setDirectUploadEnabled(false);

            // Called during execute on each upload state change; NOT_STARTED and
            // INITIATION_STARTED are only logged.
            MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {

                // 업로드 진행 상태에 따라 알림을 갱신합니다.
                public void progressChanged(MediaHttpUploader uploader) throws IOException {

                    // Each progress callback builds a fresh tap target that opens the
                    // recorded-video screen for packageName and appname, replacing the one set
                    // before the upload.
                    final Intent notificationIntent = ActivityHandler.getActionRecordedIntent(packageName, appname);
                    final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                            SLog.e("progressListener: " + MediaHttpUploader.UploadState.INITIATION_STARTED);
                            break;
                        case INITIATION_COMPLETE:
                            SLog.e("progressListener: " + MediaHttpUploader.UploadState.INITIATION_COMPLETE);
                            // Worked example: a fileSize of 52,428,800 with 20,971,520 bytes sent
                            // gives "20MB / 50MB", "40%" and a bar of 20480 out of 51200. MB
                            // figures are truncated by integer division, and the bar is kept in KB
                            // so the int casts hold for sizes under 2 TiB.
                            builder.setContentTitle(context.getString(R.string.MIDS_GC_TMBODY_UPLOADING_VIDEO_ING))
                                    .setContentInfo(
                                            String.format("%dMB / %dMB",
                                                    uploader.getNumBytesUploaded() / 1024 / 1024, fileSize / 1024 / 1024))
                                    .setContentText(((int) (uploader.getProgress() * 100)) + "%")
                                    .setProgress((int) (fileSize / 1024), (int) (uploader.getNumBytesUploaded() / 1024), false)
                                    .setTicker(context.getString(R.string.MIDS_GC_TPOP_UPLOADING_ING))
                                    .setContentIntent(contentIntent);
                            // Notifying with the fixed ID updates the existing upload notification
                            // rather than adding a new one.
                            notifyManager.notify(Define.UPLOAD_NOTIFICATION_ID, builder.build());
                            break;
                        // Same notification as INITIATION_COMPLETE, refreshed after each chunk is
                        // sent.
                        case MEDIA_IN_PROGRESS:
                            SLog.e("progressListener: " + MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS);
                            builder.setContentTitle(context.getString(R.string.MIDS_GC_TMBODY_UPLOADING_VIDEO_ING))
                                    .setContentInfo(
                                            String.format("%dMB / %dMB",
                                                    uploader.getNumBytesUploaded() / 1024 / 1024, fileSize / 1024 / 1024))
                                    .setContentText(((int) (uploader.getProgress() * 100)) + "%")
                                    .setProgress((int) (fileSize / 1024), (int) (uploader.getNumBytesUploaded() / 1024), false)
                                    .setTicker(context.getString(R.string.MIDS_GC_TPOP_UPLOADING_ING))
                                    .setContentIntent(contentIntent);
                            notifyManager.notify(Define.UPLOAD_NOTIFICATION_ID, builder.build());
                            break;
                        case MEDIA_COMPLETE:

                            SLog.e("progressListener: " + MediaHttpUploader.UploadState.MEDIA_COMPLETE);

                            // On completion the game name is reported to Tapjoy and Google
                            // Analytics before the notification changes.
                            String analyticsGameName = AnalyticsUtil.getAnalyticsGameName(context, packageName, appname);
                            TapjoyManager.getInstance(context).sendYoutubeUploadCompleted(analyticsGameName);

                            // For GA
                            GoogleAnalyticsManager.getInstance(context).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_SHARE, Analytics.VALUE_ANALY_EVENT_DONE, analyticsGameName );

                            // The title becomes the last path segment of the file URI string; for
                            // example, a URI ending in /video/42 gives 42. Clearing the content
                            // info and calling setProgress(0, 0, false) removes the progress
                            // display, and auto-cancel dismisses the notification on tap.
                            builder.setContentTitle(
                                    String.format("%s", new File(mFileUri + "").getName()))
                                    .setContentText(context.getString(R.string.MIDS_GC_SBODY_YOUR_VIDEO_HAS_BEEN_UPLOADED))
                                    .setContentIntent(contentIntent)
                                    .setContentInfo(null)
                                    .setProgress(0, 0, false)
                                    .setTicker(context.getString(R.string.MIDS_GC_SBODY_YOUR_VIDEO_HAS_BEEN_UPLOADED))
                                    .setAutoCancel(true);
                            notifyManager.notify(Define.UPLOAD_NOTIFICATION_ID, builder.build());
                            break;
                        case NOT_STARTED:
                            SLog.e("progressListener: " + MediaHttpUploader.UploadState.NOT_STARTED);
                            break;
                    }
                }
            };

            // 업로드 진행 상태를 감지하기 위해 위에 선언한 Listener를 uploader에 등록합니다.
            uploader.setProgressListener(progressListener);

            // 업로드 기능 진행합니다.
            Video returnedVideo = videoInsert.execute();

            SLog.e("Video upload completed");

            // Reached only when execute returns a Video; its ID is the method's result.
            videoId = returnedVideo.getId();
            SLog.e(String.format("videoId = [%s]", videoId));

        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            SLog.e("GooglePlayServicesAvailabilityIOException : " + availabilityException);

            // Play Services problems get a failure notification with a fixed English title; this
            // narrower IOException type has to be caught before the general one.
            notifyFailedUpload(context, "Can't access to Google Play services", notifyManager, builder, packageName, appname);

        } catch (UserRecoverableAuthIOException userRecoverableException) {
            // 사용자 인증이 필요하므로 인증 요청을 브로드캐스트합니다.
            SLog.e(String.format( "UserRecoverableAuthIOException: %s", userRecoverableException.getMessage()));
            // No failure notification is posted on this path, so the upload notification stays at
            // its last state.
            requestAuth(context, userRecoverableException);

        } catch (IOException e) {
            SLog.e("IOException : " + e);
            // Any other I/O failure is titled with the file name taken from the URI.
            notifyFailedUpload(context, new File(mFileUri + "").getName(), notifyManager, builder, packageName, appname);
        }

        return videoId;
    }

    // 유튜브 사용 인증을 요청하기 위해 로컬 브로드캐스트를 전송합니다.
    private static void requestAuth(Context context,
                                    UserRecoverableAuthIOException userRecoverableException) {

        // The recovery Intent from the exception travels as an extra under
        // REQUEST_AUTHORIZATION_INTENT_PARAM, and the broadcast stays inside this app's process.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent runReqAuthIntent = new Intent(
                YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT);
        runReqAuthIntent.putExtra(
                YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT_PARAM,
                userRecoverableException.getIntent());
        mgr.sendBroadcast(runReqAuthIntent);
        SLog.e(String.format("Sent broadcast %s",
                YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT));
    }

    /**
     * Turns the shared builder into a failure message under the same notification ID, so it
     * replaces any progress shown. The tap target opens the recorded-video screen, and the title
     * is also logged.
     */
    private static void notifyFailedUpload(Context context, String title,
                                           NotificationManager notifyManager, NotificationCompat.Builder builder, String packageName,
                                           String appname) {

        // Activity 이동 인텐트 추가(업로드 실패했을 경우에도 intent 보내줘야 함).
        final Intent notificationIntent = ActivityHandler.getActionRecordedIntent(packageName, appname);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // setProgress(0, 0, false) hides the bar left by earlier progress updates.
        builder.setContentTitle(title).setContentText(context.getString(R.string.MIDS_GC_SBODY_FAILED_TO_UPLOAD_YOUR_VIDEO))
                .setContentIntent(contentIntent)
                .setTicker(context.getString(R.string.MIDS_GC_SBODY_FAILED_TO_UPLOAD_YOUR_VIDEO))
                .setProgress(0, 0, false)
                .setAutoCancel(true);

        notifyManager.notify(Define.UPLOAD_NOTIFICATION_ID, builder.build());
        SLog.e(title);
    }

    /**
     * Posts a notification under Define.PLAYBACK_NOTIFICATION_ID, separate from the upload one;
     * tapping it opens YoutubeUploadActivity with the video ID as the YOUTUBE_ID extra.
     */
    public static void showSelectableNotification(String videoId,
                                                  Context context) {

        SLog.e(String.format(
                "Posting selectable notification for video ID [%s]", videoId));

        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, YoutubeUploadActivity.class);
        notificationIntent.putExtra(YoutubeUploadActivity.YOUTUBE_ID, videoId);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentTitle("Watch your video")
                .setContentText("See the newly updated video")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.gc_app_icon_96);

        notifyManager.notify(Define.PLAYBACK_NOTIFICATION_ID, builder.build());

        SLog.d(String.format("Selectable notification for video ID [%s] posted",
                videoId));
    }

    /**
     * Returns true only when YouTube lists exactly one video for videoId and its processing status
     * is "succeeded". A null response, zero or several items, another status such as "processing",
     * or an IOException all give false. It makes a blocking network call.
     */
    public static boolean checkIfProcessed(String videoId, YouTube youtube) {

        String status = null;
        boolean ret = false;

        try {
            // Only the processingDetails part is requested, which is all the status check reads.
            YouTube.Videos.List listVideosRequest = youtube.videos().list(
                    "processingDetails");
            listVideosRequest.setId(videoId);
            VideoListResponse listResponse = listVideosRequest.execute();

            if (listResponse != null) {
                List<Video> videoList = listResponse.getItems();

                if (videoList == null || videoList.size() != 1) {
                    SLog.e(String.format(
                            "Can't find video with ID [%s]", videoId));
                    ret = false;
                } else {
                    Video video = videoList.get(0);
                    status = video.getProcessingDetails()
                            .getProcessingStatus();

                    SLog.e(String
                            .format("Processing status of [%s] is [%s]",
                                    videoId, status));

                    if (status.equals(SUCCEEDED))
                        ret = true;
                    else
                        ret = false;
                }
            }
        } catch (IOException e) {
            SLog.e("Error fetching video metadata", e);
            ret = false;
        }

        return ret;

    }

}
