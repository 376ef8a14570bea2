/*
 * Builds an in-memory list of recorded-video entries from the local video records returned by
 * GameCastDBManager and answers questions about that list. getVideoList re-fetches every record,
 * keeps those that pass an optional package or favorites filter, and stores both the raw records
 * and the result in fields. The count, thumbnail and new-video queries read only the list from the
 * last getVideoList call, so they return nothing useful until it has run. The status and rename
 * methods write straight to the database and leave the in-memory list as it is until the next
 * fetch.
 */
package com.sec.game.gamecast.common.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameVideoListAdapter {

    /**
     * Used for database calls, package-manager label lookups and resolving thumbnail paths.
     */
    private Context mContext;
    /**
     * Null until getVideoList first runs, then replaced by a new list on every call; every query
     * method reads whichever list was built last.
     */
    ArrayList<GameVideo> videoList;
    /**
     * Raw records from the last fetch; deleteLocalVideoData reuses them and only fetches when this
     * is still null.
     */
    List<LocalVideoMetaData> srcList;

    /**
     * Inner (non-static) so each entry can reach the adapter's mContext when it writes its checked
     * state to the database.
     */
    public class GameVideo {
        String thumbnailPath;
        String videoSrc;
        int videoPlayTime;
        String fileName;
        long fileSize;
        String gameTitle;   // real game title
        String gamePackageName;


        /**
         * Record date parsed as a long, or -1 when the stored date is not a number.
         */
        long createdDateTime;

        int videoWidth;
        int videoHeight;

        /**
         * Only the value 2 is treated as favorite by the filters and counts in this class.
         */
        int favorite;
        int share;
        /**
         * Any value above 0 counts as new in checkUpdatedVideos.
         */
        int isNew;

        boolean checkedYn;


        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public int getVideoPlayTime() {
            return videoPlayTime;
        }

        public void setVideoPlayTime(int videoPlayTime) {
            this.videoPlayTime = videoPlayTime;
        }

        public String getVideoSrc() {
            return videoSrc;
        }

        public void setVideoSrc(String videoSrc) {
            this.videoSrc = videoSrc;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getGameTitle() {
            return gameTitle;
        }

        public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
        }

        public int getFavorite() {
            return favorite;
        }

        public void setFavorite(int favorite) {
            this.favorite = favorite;
        }

        public String getGamePackageName() {
            return gamePackageName;
        }

        public void setGamePackageName(String gamePackageName) {
            this.gamePackageName = gamePackageName;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        public int getIsNew() {
            return isNew;
        }

        public void setIsNew(int isNew) {
            this.isNew = isNew;
        }

        public int getShare() {
            return share;
        }

        public void setShare(int share) {
            this.share = share;
        }


        public boolean isCheckedYn() {
            return checkedYn;
        }

        /**
         * Unlike the other setters, this also persists the flag to the database, keyed by
         * fileName.
         */
        public void setCheckedYn(boolean checkedYn) {
            this.checkedYn = checkedYn;
            GameCastDBManager.getInstance().updateIsChecked(mContext, fileName, checkedYn);

        }

        public long getCreatedDateTime() {
            return createdDateTime;
        }

        public void setCreatedDateTime(long createdDateTime) {
            this.createdDateTime = createdDateTime;
        }

        /**
         * ischecked becomes true only when it is exactly 1, so 0 or 2 both give false.
         */
        public GameVideo(String thumbnailPath, String videoSrc, int videoPlayTime, String fileName, long fileSize, String gameTitle, String gamePackageName, int videoWidth, int videoHeight, long createdDateTime, int favorite, int share, int isNew, int ischecked) {
            this.thumbnailPath = thumbnailPath;
            this.videoSrc = videoSrc;
            this.videoPlayTime = videoPlayTime;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.gameTitle = gameTitle;
            this.gamePackageName = gamePackageName;
            this.createdDateTime = createdDateTime;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.favorite = favorite;
            this.share = share;
            this.isNew = isNew;
            if (ischecked == 1) this.checkedYn = true;
            else this.checkedYn = false;

        }
    }

    /**
     * Loads nothing; call getVideoList before using the query methods.
     */
    public GameVideoListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null filter keeps every record.
     */
    public List<GameVideo> getVideoList() {
        return getVideoList(null);
    }

    /**
     * A record is kept if the filter is the favorites marker and the record's favorite value is 2,
     * or if there is no filter, or if its package name equals the filter. With the favorites
     * marker, a record whose favorite value is 1 falls to the second test and is kept only when
     * its package name equals the marker string.
     */
    public List<GameVideo> getVideoList(String _packagename) {
        // The application context is passed so the fetch does not hold on to an activity context.
        srcList = GameCastDBManager.getInstance().getAllLocalVideoData(mContext.getApplicationContext());
        Iterator<LocalVideoMetaData> iter = srcList.iterator();
        videoList = new ArrayList<GameVideo>();
        while (iter.hasNext()) {
            LocalVideoMetaData item = iter.next();

            // Logs every field of each record before filtering, so skipped records are logged too.
            SLog.d("Thumbnail :" + item.getAbsoluteThumbFileName(mContext));
            SLog.d("VideoSrc :" + item.getAbsolutePath());
            SLog.d("VideoPlayTime :" + item.getRunningTime());
            SLog.d("FileName :" + item.getFileName());
            SLog.d("FileSize :" + item.getFilelength());
            SLog.d("GameTitle :" + item.getGameTitle());
            SLog.d("GamePackageName :" + item.getPkgName());
            SLog.d("CreatedDateTime :" + item.getRecordDate());

            SLog.d("Favorite :" + item.getIsFavorite());
            SLog.d("Share :" + item.getIsShare());
            SLog.d("New :" + item.getIsNew());
            SLog.d("Checked :" + item.getIsChecked());

            long _createdDateTime;

            if (_packagename != null && _packagename.equals(Define.GAMELIST_FAVORITE) && item.getIsFavorite() == 2) { // selected favorite
                _createdDateTime = -1;
                // Long.parseLong throws NumberFormatException for null as well as for non-digit
                // text, so either way the date stays -1.
                try {
                    _createdDateTime = Long.parseLong(item.getRecordDate());
                } catch (NumberFormatException e) {

                }
                GameVideo gameVideo = new GameVideo(item.getAbsoluteThumbFileName(mContext), item.getAbsolutePath(), item.getRunningTime(), item.getFileName(), item.getFilelength(),
                        getLocalGameName(item.getPkgName(), item.getGameTitle()), item.getPkgName(), item.getFrameWidth(), item.getFrameHeight(), _createdDateTime, item.getIsFavorite(), item.getIsShare(), item.getIsNew(), item.getIsChecked());
                videoList.add(gameVideo);
            } else if (_packagename == null || item.getPkgName().equals(_packagename)) {

                // The same entry-building steps as the favorites branch, run for unfiltered or
                // package-matched records.
                _createdDateTime = -1;
                try {
                    _createdDateTime = Long.parseLong(item.getRecordDate());
                } catch (NumberFormatException e) {

                }
                GameVideo gameVideo = new GameVideo(item.getAbsoluteThumbFileName(mContext), item.getAbsolutePath(), item.getRunningTime(), item.getFileName(), item.getFilelength(),
                        getLocalGameName(item.getPkgName(), item.getGameTitle()), item.getPkgName(), item.getFrameWidth(), item.getFrameHeight(), _createdDateTime, item.getIsFavorite(), item.getIsShare(), item.getIsNew(), item.getIsChecked());
                videoList.add(gameVideo);
            }
        }
        // Returns the field itself, so changes the caller makes to the list are seen by the query
        // methods.
        return videoList;
    }

    /**
     * Any exception from the lookup, such as a package that is not installed, returns the stored
     * gameTitle instead.
     */
    private String getLocalGameName(String pkgName, String gameTitle) {
        PackageManager packageManager = mContext.getPackageManager();
        String name = "";
        try {
            // installed application label, falling back to the stored title
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            name = info.loadLabel(packageManager).toString();
        } catch (Exception e) {
            name = gameTitle;
        }
        return name;


    }

    /**
     * Returns the thumbnail of the first matching video in list order, or null when none match or
     * no list has been built. The all marker matches the first video and the favorites marker
     * matches the first with favorite 2. For the favorites marker, a non-favorite video reaches
     * the package comparison against the marker string.
     */
    public String getTitleThumbForGame(String _packageName) {
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                if (_packageName.equals(Define.GAMELIST_ALL)) {
                    return videoList.get(i).thumbnailPath;
                } else if (_packageName.equals(Define.GAMELIST_FAVORITE) && videoList.get(i).favorite == 2) {
                    return videoList.get(i).thumbnailPath;
                } else {
                    if (videoList.get(i).gamePackageName.equals(_packageName)) {
                        return videoList.get(i).thumbnailPath;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when any video of that package has isNew above 0; false also when no list has been
     * built.
     */
    public boolean checkUpdatedVideos(String packageName) {
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                if(videoList.get(i).getGamePackageName().equals(packageName) && videoList.get(i).getIsNew() > 0){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Reloads the full unfiltered list, replacing any filtered videoList, then returns true on the
     * first video whose package appears in the given list. Returns false for a null argument or
     * when there are no videos.
     */
    public boolean checkGameCountForVideos(List<GamePackageInfo> _gamePackageInfo) {
        if (_gamePackageInfo == null) return false;

        getVideoList();
        if (videoList.size() > 0) {
            for (GameVideo videoItem : videoList) {
                for (GamePackageInfo gamePackageInfo : _gamePackageInfo) {
                    if (gamePackageInfo.getPackageName().equals(videoItem.gamePackageName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The all marker returns the size of the current list, which may be filtered by the last
     * getVideoList call. Any other value counts the videos whose package equals it exactly, for
     * example 3 of 5 entries matching gives 3.
     */
    public int getVideosEachGame(String _packageName) {
        if (videoList == null) return 0;


        int cnt = 0;
        int videoSize = videoList.size();

        if (!_packageName.equals(Define.GAMELIST_ALL)) {
            for (int i = 0; i < videoSize; i++) {
                if (videoList.get(i).gamePackageName.equals(_packageName))
                    cnt++;
            }
            return cnt;
        } else {
            return videoSize;
        }
    }

    /**
     * Requires getVideoList to have run, because videoList is read without a null check.
     */
    public int getExistFavorite() {
        int cnt = 0;

        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).favorite == 2) {
                cnt++;
            }
        }

        return cnt;
    }

    /**
     * Writes only to the database; the isNew value on existing GameVideo entries stays the same
     * until the list is rebuilt.
     */
    public void setNewUpdated(String _fileName, int _newStatus) {
        GameCastDBManager.getInstance().updateIsNew(mContext, _fileName, _newStatus);
    }

    /**
     * Database only; call getVideoList again to see the new value in counts and filters.
     */
    public void setFavoriteStatus(String _fileName, int _newStatus) {
        GameCastDBManager.getInstance().updateFavorite(mContext, _fileName, _newStatus);
    }

    /**
     * Any exception from the database rename reaches the caller.
     */
    public void renameFileName(String _fileName, String _newFileName) throws Exception {
        GameCastDBManager.getInstance().renameVideoLocalData(mContext, _fileName, _newFileName);
    }

    /**
     * Same database write as GameVideo.setCheckedYn, but without changing any in-memory entry.
     */
    public void setCheckUpdated(String _fileName, boolean _ischecked) {
        GameCastDBManager.getInstance().updateIsChecked(mContext, _fileName, _ischecked);
    }

    /**
     * Deletes only the first record whose file name matches; srcList itself is not pruned
     * afterward.
     */
    public void deleteLocalVideoData(String _fileName){
        if(srcList == null ) srcList = GameCastDBManager.getInstance().getAllLocalVideoData(mContext.getApplicationContext());
        for(LocalVideoMetaData lData : srcList){
            if(lData.getFileName().equals(_fileName)){
                GameCastDBManager.getInstance().deleteLocalVideoData(mContext,lData);
                break;
            }
        }
    }

}
