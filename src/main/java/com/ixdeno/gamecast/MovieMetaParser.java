/*
 * Extracts a recorded MP4's file name, start date and duration with MP4ParserVideoUtils, saves a
 * JPEG thumbnail into the bitmap cache and packs these into a LocalVideoMetaData. getSyncMetaData
 * does the work on the calling thread. getAsyncMetaData runs the same method in an AsyncTask and
 * passes the result, along with the caller's view and index, to a MetaDataAsyncListener. The
 * singleton keeps the context it was first created with.
 */
package com.ixdeno.gamecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.utility.BitmapFileCache;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.MP4ParserVideoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MovieMetaParser {
    private static MovieMetaParser mInstance;
    private Context mContext;
    private BitmapFileCache mBitmapCache;
    public interface MetaDataAsyncListener {
        void onAsyncMetaTaskFinished(String filename, View targetView, int dataIndex,
                LocalVideoMetaData metaData);
    }

    /**
     * Unlike GameCast.getInstance, this ignores every context after the first.
     */
    public static MovieMetaParser getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MovieMetaParser(context);
        }
        return mInstance;
    }

    private MovieMetaParser(Context context) {
        mContext = context;
        mBitmapCache = BitmapFileCache.getInstance(mContext);
    }

    /**
     * Returns null if any field is missing or any step throws, so callers must check the result.
     */
    public LocalVideoMetaData getSyncMetaData(String fileFullPath) {

        FileOutputStream out = null;
        LocalVideoMetaData metaData = null;
        SLog.i("start getSyncMetaData : " + fileFullPath);
        try {
            MP4ParserVideoUtils parserUtil = new MP4ParserVideoUtils();
            parserUtil.executeSyncMetaData(fileFullPath, mContext);
            String fileName = parserUtil.getFileName();
            String sdate = parserUtil.getSdate();
            int duration = parserUtil.getDuration();

            if (fileName == null) {
                SLog.e("getFileName error");
                // A missing value is turned into an exception so that the shared catch returns
                // null.
                throw new NullPointerException();
            }

            if (sdate == null) {
                SLog.e("getSdate error");
                throw new NullPointerException();
            }

            if (duration == -1) {
                SLog.e("getDuration error");
                throw new NullPointerException();
            }

            // The long literal keeps the multiplication from overflowing an int; for example, a
            // duration of 12 becomes 12000000.
            Bitmap gameThumb = CommonUtil.getThumbnailAtTime(fileFullPath, duration * 1000000L);
            // The thumbnail is named "thumb_" plus the parsed file name, matching the "icon_"
            // naming used by GameCast.
            File thumbF = mBitmapCache.getFile("thumb_" + fileName);
            out = new FileOutputStream(thumbF);
            gameThumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // metaData is assigned only after the thumbnail has been written, so an earlier
            // failure leaves it null.
            metaData = new LocalVideoMetaData();
            metaData.setFileName(fileName);
            metaData.setAbsolutePath(fileFullPath);
            metaData.setRecordDate(sdate);
            metaData.setRunningTime(duration);
            metaData.setVideoThumbFileName(thumbF.getName());
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return metaData;
    }

    public void getAsyncMetaData(String filename, View targetView, int dataIndex,
            MetaDataAsyncListener l) {
        AsyncMovieMetaTask task = new AsyncMovieMetaTask(filename, targetView,
                dataIndex, l);
        // The string argument is ignored; doInBackground reads the filename field instead.
        task.execute("");
    }

    /**
     * Carries the view and index through the background work unchanged, so the listener can match
     * the result to the view that asked for it.
     */
    private class AsyncMovieMetaTask extends AsyncTask<String, Integer, LocalVideoMetaData> {
        private String filename;
        private MetaDataAsyncListener listener;
        private int dataIndex;
        private View targetView;

        public AsyncMovieMetaTask(String filename, View targetView, int dataIndex,
                MetaDataAsyncListener l) {
            this.filename = filename;
            this.listener = l;
            this.targetView = targetView;
            this.dataIndex = dataIndex;
        }

        @Override
        protected LocalVideoMetaData doInBackground(String... arg0) {
            return getSyncMetaData(filename);
        }

        @Override
        protected void onPostExecute(LocalVideoMetaData metaData) {
            // onPostExecute runs on the main thread; a null listener drops the result, and
            // metaData may itself be null.
            if (listener != null) {
                listener.onAsyncMetaTaskFinished(filename, targetView, dataIndex,
                        metaData);
            }
        }

    }
}
