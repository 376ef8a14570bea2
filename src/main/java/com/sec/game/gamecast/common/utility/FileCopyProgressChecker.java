/*
 * Tracks the progress of files that something else is copying, by polling each destination file's
 * length on a background thread until it matches the expected size. Callers add every path and
 * expected size with addNewFile and set the listener before execute, because totalFileSize must be
 * complete when percentages are computed. Files are waited on strictly in the order they were
 * added. prevSizeSum holds the sizes of files already finished, so each percentage covers the
 * whole batch. onPostExecute reports completion; on cancellation, AsyncTask calls onCancelled
 * instead.
 */
package com.sec.game.gamecast.common.utility;

import android.os.AsyncTask;

import com.sec.game.gamecast.common.logger.SLog;

import java.io.File;
import java.util.ArrayList;

public class FileCopyProgressChecker extends AsyncTask<Void, Integer, Void> {

    public interface ProgressCheckerListener {
        public void onProgressChanged(String currentFileName, int index, int maxTotal, int percentage);
        public void onProgressCompleted();
    }

    static class Node {
        public String fileName;
        public long fileSize;
        public Node(String _filename, long _filesize) {
            fileName = _filename;
            fileSize = _filesize;
        }
    }
    ProgressCheckerListener listener = null;
    ArrayList<Node> files = null;

    int index;
    long prevSizeSum;
    long totalFileSize;

    public FileCopyProgressChecker(){
        SLog.i("SaveToGallery FileCopyProgressChecker:constructor");
        files = new ArrayList<Node>();
        index = 0;
        prevSizeSum = 0;
        totalFileSize = 0;
        listener = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setProgressCheckerListener(ProgressCheckerListener _listener) {
        SLog.i("SaveToGallery FileCopyProgressChecker:setProgressCheckerListener");
        listener = _listener;
    }

    public void addNewFile(String fileName, long fileSize) {
        files.add(new Node(fileName, fileSize));
        totalFileSize += fileSize;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Each update carries the index it was measured for (values[1]), since the loop may
        // have moved index on by the time it arrives.
        listener.onProgressChanged(files.get(values[1]).fileName, values[1], files.size(), values[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        SLog.i("SaveToGallery FileCopyProgressChecker:doInBackground");
        // Files are waited for one at a time. A file whose size never matches keeps this loop
        // polling until the task is cancelled, and after that the remaining files are passed over
        // without waiting.
        for (index = 0; index < files.size(); index++) {
            File currentFile = new File(files.get(index).fileName);
            // Poll the file size until the copy of this file has finished
            while (!isCancelled()) {
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Progress is published only when a listener is set, so onProgressUpdate is not
                // reached without one.
                if (null != listener) {
                    int percentage = getFilePercentage(currentFile);
                    publishProgress(percentage, index);
                }

                if (isFileCopyCompleted(currentFile, files.get(index).fileSize)) {
                    break;
                }
            }

            // Adds the finished file's full size, so later percentages start from it.
            prevSizeSum += files.get(index).fileSize;
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        SLog.i("SaveToGallery FileCopyProgressChecker:onCancelled");
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        SLog.i("SaveToGallery FileCopyProgressChecker:onPostExecute");
        super.onPostExecute(aVoid);

        if (listener!=null) {
            listener.onProgressCompleted();
        }
    }

    int getFilePercentage(File file) {
        // Example: files of 100 and 300 bytes give a total of 400; with the first done and the
        // second at 100 bytes, (100 + 100) / 400 * 100 gives 50. A file that does not exist
        // reports 0.
        return file.exists() ? (int)(((file.length() + prevSizeSum) / (float)totalFileSize) * 100) : 0;
    }

    boolean isFileCopyCompleted(File file, long originSize) {
        // Requires an exact length match, so a file that is still growing, or has grown past
        // originSize, does not count as complete.
        return file.exists() && file.length() == originSize;
    }
}
