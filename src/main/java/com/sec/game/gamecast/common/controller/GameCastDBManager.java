/*
 * Reads and writes game and recorded-video records through a content provider, and manages the
 * video files those records point to. Every query, insert, update and delete goes through the
 * Context's ContentResolver using a fixed content URI: the allowgmes table keyed by GAMESEQUENCE,
 * the forbiddengames table, and the localvideo table. localvideo rows are looked up by FILE_NAME,
 * or by VIDEO_HASH when deleting. File operations copy a video to the external storage folder
 * under a numbered name when the name is taken, rename a video by updating its row and then moving
 * the file, and delete a row together with its file. One shared instance comes from getInstance,
 * while many of the table helpers are static and need only a Context.
 */
package com.sec.game.gamecast.common.controller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.exception.DuplicatedFileNameException;
import com.sec.game.gamecast.common.controller.exception.EmptyFileNameException;
import com.sec.game.gamecast.common.controller.exception.MaxLengthFileNameException;
import com.sec.game.gamecast.common.controller.network.data.GamesAllowData;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.CopyItemInfo;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.utility.BitmapFileCache;
import com.sec.game.gamecast.connectivity.model.DDBForbiddenGame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GameCastDBManager {
    private BitmapFileCache mBitmapCache;
    /**
     * Lazily created shared instance; it stays null until the first getInstance call.
     */
    private static GameCastDBManager instance;
    
    private GameCastDBManager() {
    }
    public static GameCastDBManager getInstance() {
        // The instance is created on the first call, and that same object is returned on every
        // later call.
        if(instance == null) instance = new GameCastDBManager();
        return instance;
    }

    /**
     * Returns every allowed-game row as GamesAllowData, sorted by GAMENAME ascending. A null
     * cursor or an empty table gives an empty list, never null.
     */
    public ArrayList<GamesAllowData> getAllowGameDataList(Context context) {
        ArrayList<GamesAllowData> items = new ArrayList<GamesAllowData> ();
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        Cursor c = context.getContentResolver().query(
                uri,
                new String[] {
                        "GAMESEQUENCE",
                        "GAMENAME",
                        "PKGNAME"},
                null,
                null,
                "GAMENAME ASC" );
        if(c != null){
            // The loop runs only when rows exist. The cursor is closed in both cases once it is
            // non-null.
            if(c.getCount() > 0) {
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    GamesAllowData data = new GamesAllowData();
                    // Column indexes are looked up by name, so each name read here must be in the
                    // projection above.
                    data.setGame_seq ( c.getInt(c.getColumnIndex("GAMESEQUENCE")) );
                    data.setGame_name ( c.getString( c.getColumnIndex("GAMENAME") ) );
                    data.setPkg_name ( c.getString( c.getColumnIndex("PKGNAME") ) );
                    items.add ( data );
                    c.moveToNext();
                }
            }
            c.close();
        }
        return items;
    }

    /**
     * Looks up GAMENAME for one GAMESEQUENCE, passing the int as a string argument, e.g. 42
     * becomes "42". Returns null when the cursor is null or no row matches, and the first row's
     * value when several rows match.
     */
    public static String getGameNameByGameSeq(Context context, int gameseq) {
        String gameName = null;
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        String selection = "GAMESEQUENCE=?";
        String[] args = {"" + gameseq};
        Cursor c = context.getContentResolver().query(uri,
                new String[] {"GAMENAME"},
                selection,
                args,
                null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                // Index 0 is the only projected column.
                gameName = c.getString(0);
            }
            c.close();
        }
        return gameName;
    }

    /**
     * Same lookup as getGameNameByGameSeq but projects PKGNAME, so the local gameName holds the
     * package name that is returned.
     */
    public static String getGamePackageNameByGameSeq(Context context, int gameseq) {
        String gameName = null;
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        String selection = "GAMESEQUENCE=?";
        String[] args = {"" + gameseq};
        Cursor c = context.getContentResolver().query(uri,
                new String[] {"PKGNAME"},
                selection,
                args,
                null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                gameName = c.getString(0);
            }
            c.close();
        }
        return gameName;
    }

    /**
     * Reverse lookup from PKGNAME to GAMENAME. Returns null when nothing matches, and the first
     * row when several do.
     */
    public static String getGamenameByPackagename(Context context, String pkgName) {
        String gameName = null;
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        String selection = "PKGNAME=?";
        String[] args = {pkgName};
        Cursor c = context.getContentResolver().query(uri,
                new String[] {"GAMENAME"},
                selection,
                args,
                null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                gameName = c.getString(0);
            }
            c.close();
        }
        return gameName;
    }

    /**
     * Copies the current cursor row into a new LocalVideoMetaData. The cursor must be positioned
     * on a row, and its projection must include every column read here, as both callers'
     * projections do. The context argument is not read.
     */
    private LocalVideoMetaData createLocalVideoMetaData(Context context, Cursor c) {
        LocalVideoMetaData data = new LocalVideoMetaData();
        String fileName = c.getString(c.getColumnIndex("FILE_NAME"));
        data.setPkgName ( c.getString(c.getColumnIndex("GAME_PKG_NAME")) );
        data.setDeviceId ( c.getString(c.getColumnIndex("DEVICE_ID")) );
        data.setVideoHash ( c.getString(c.getColumnIndex("VIDEO_HASH")) );
        data.setRunningTime ( c.getInt(c.getColumnIndex("VIDEO_RUNNING_TIME")) );
        data.setFrameWidth ( c.getInt(c.getColumnIndex("VIDEO_FRAME_WIDTH")) );
        data.setFrameHeight ( c.getInt(c.getColumnIndex("VIDEO_FRAME_HEIGHT")) );
        data.setOrientation ( c.getInt(c.getColumnIndex("ORIENTATION")) );
        data.setFileName ( fileName );
        data.setRecordDate ( c.getString(c.getColumnIndex("RECORD_DATE")) );
        data.setGameIconUrl(c.getString(c.getColumnIndex("GAME_ICON_URL")));
        data.setGameIconFileName(c.getString(c.getColumnIndex("GAME_ICON_FILE_NAME")));
        data.setAbsolutePath ( c.getString(c.getColumnIndex("ABS_PATH")) );
        data.setVideoThumbFileName ( c.getString(c.getColumnIndex("THUMB_FILE_NAME")) );
        data.setGameTitle ( c.getString(c.getColumnIndex("GAME_TITLE")) );
        data.setIsFavorite ( c.getInt(c.getColumnIndex("ISFAVORITE")) );
        data.setIsShare ( c.getInt(c.getColumnIndex("ISSHARE")) );
        data.setIsNew ( c.getInt(c.getColumnIndex("ISNEW")));
        data.setIsChecked ( c.getInt(c.getColumnIndex("LOCAL_VIDEO_DUMMY_00")));

        return data;
    }

    /**
     * Loads every localvideo row, ordered by RECORD_DATE descending. Returns an empty list when
     * the resolver or cursor is null or the table is empty.
     */
    public ArrayList<LocalVideoMetaData> getAllLocalVideoData(Context context) {
        ArrayList<LocalVideoMetaData> retArr = new ArrayList<LocalVideoMetaData>();
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentResolver cr = context.getContentResolver();
        // Returning the empty list here lets callers iterate without a null check.
        if(cr == null) return retArr;
        Cursor c = cr.query(
                uri,
                new String[]{
                        "GAME_PKG_NAME",
                        "VIDEO_HASH",
                        "DEVICE_ID",
                        "VIDEO_RUNNING_TIME",
                        "VIDEO_FRAME_WIDTH",
                        "VIDEO_FRAME_HEIGHT",
                        "ORIENTATION",
                        "FILE_NAME",
                        "RECORD_DATE",
                        "GAME_ICON_URL",
                        "GAME_ICON_FILE_NAME",
                        "ABS_PATH",
                        "THUMB_FILE_NAME",
                        "GAME_TITLE",
                        "ISFAVORITE",
                        "ISSHARE",
                        "ISNEW",
                        "LOCAL_VIDEO_DUMMY_00"},
                null,
                null,
                "RECORD_DATE DESC");
        if(c != null) {
            if(c.getCount() > 0) {
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    LocalVideoMetaData data = createLocalVideoMetaData(context, c);
                    retArr.add(data);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return retArr;
    }
    
    /**
     * Finds the row for one file name. Returns null when the cursor is null or no row matches;
     * otherwise it returns the first row under FILE_NAME ascending. askMakeVideoLocalData and
     * renameVideoLocalData treat a null result as the name being free.
     */
    public LocalVideoMetaData getLocalVideoDataFromFileName(Context context, String _fileName) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        String selection = "FILE_NAME=?";
        String[] args = {_fileName};
        Cursor c = context.getContentResolver().query(uri,
                new String[]{
                        "GAME_PKG_NAME",
                        "DEVICE_ID",
                        "VIDEO_HASH",
                        "VIDEO_RUNNING_TIME",
                        "VIDEO_FRAME_WIDTH",
                        "VIDEO_FRAME_HEIGHT",
                        "ORIENTATION",
                        "FILE_NAME",
                        "RECORD_DATE",
                        "GAME_ICON_URL",
                        "GAME_ICON_FILE_NAME",
                        "ABS_PATH",
                        "THUMB_FILE_NAME",
                        "GAME_TITLE",
                        "ISFAVORITE",
                        "ISSHARE",
                        "ISNEW",
                        "LOCAL_VIDEO_DUMMY_00"
                },
                selection,
                args,
                "FILE_NAME ASC");
        LocalVideoMetaData data = null;
        if(c != null) {
            if(c.getCount() > 0) {
                c.moveToFirst();
                data = createLocalVideoMetaData(context, c);
            }
            c.close();
        }
        return data;
    }
    
    /**
     * Applies a list of allowed-game changes by each item's status: "I" inserts, "U" updates by
     * GAMESEQUENCE, "D" deletes by GAMESEQUENCE, and any other status is skipped. Updates and
     * deletes run one provider call at a time inside the loop. New "I" rows are gathered and sent
     * in a single bulkInsert after the loop, so they land after those updates and deletes.
     * getStatus must not return null.
     */
    public static void insertAllowGameBulk(Context context, List<GamesAllowData> items, int version) {
        SLog.i("insertAllowGameBulk...");
        ArrayList<ContentValues> bulks = new ArrayList<ContentValues>();

        for (GamesAllowData item : items) {
            // For "I" items, a nonzero version first checks whether the sequence is already
            // stored. Version 0 skips that check and queues every "I" item for insertion.
            if (item.getStatus().equals("I")) {
                // DB에 compare를 해야 함.
                if (version != 0 && hasAllowGameInfo(context, item.getGame_seq())) {
                    // An already stored sequence is updated in place: version 3 with sequence 7
                    // present gives an update rather than a second row.
                    updateAllowGameData(context, item);
                } else {
                    ContentValues values = new ContentValues();

                    values.put("GAMESEQUENCE", item.getGame_seq());
                    values.put("GAMENAME", item.getGame_name());
                    values.put("PKGNAME", item.getPkg_name());
                    bulks.add(values);
                }
            } else if (item.getStatus().equals("U")) {
                updateAllowGameData(context, item);
            } else if (item.getStatus().equals("D")) {
                deleteAllowGameData(context, item);
            }
        }
        // bulkInsert is called only when at least one row was queued.
        if (bulks.size() > 0) {
            Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
            context.getContentResolver().bulkInsert(uri,
                    bulks.toArray(new ContentValues[0]));
        }
        SLog.i("End...");
        SLog.e("Allow inserted DB !!!  ::  " + System.currentTimeMillis());
    }

    /**
     * Builds one GAMENAME/PKGNAME row per item and bulk-inserts them all into forbiddengames. No
     * existence check is made before inserting, and an empty list makes no provider call.
     */
    public static void insertForbiddenGameBulk(Context context, List<DDBForbiddenGame> items) {
        SLog.i("insertForbiddenGameBulk...");
        ArrayList<ContentValues> bulks = new ArrayList<ContentValues>();

        for (DDBForbiddenGame item : items) {

            ContentValues values = new ContentValues();

            values.put("GAMENAME", item.getGameName());
            values.put("PKGNAME", item.getPkgName());

            bulks.add(values);
        }

        if (bulks.size() > 0) {
            Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/forbiddengames");
            context.getContentResolver().bulkInsert(uri,
                    bulks.toArray(new ContentValues[0]));
        }
        SLog.i("Forbidden End...");
        SLog.e("Foribdden inserted DB !!!  ::  " + System.currentTimeMillis());
    }

    /**
     * Upserts each item in list order through insertAllowGameData.
     */
    public void insertAllowGameDatas(Context context, ArrayList<GamesAllowData> datas) {
        for(GamesAllowData data : datas) insertAllowGameData(context, data);
    }

    /**
     * Upsert keyed by GAMESEQUENCE: an existing row gets its name and package rewritten, otherwise
     * one new row is inserted. This costs two provider calls, a query and then an update or
     * insert.
     */
    public void insertAllowGameData(Context context, GamesAllowData data) {
        if(hasAllowGameInfo(context, data.getGame_seq())) updateAllowGameData(context, data);
        else {
            Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
            ContentValues values = new ContentValues();
            values.put( "GAMESEQUENCE", data.getGame_seq() );
            values.put( "GAMENAME", data.getGame_name() );
            values.put( "PKGNAME", data.getPkg_name() );
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * True when at least one allowgmes row has the given sequence; a null cursor counts as no
     * match. Only the row count is used, not the projected values.
     */
    public static boolean hasAllowGameInfo(Context context, int game_seq) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        String selection = "GAMESEQUENCE=?";
        String[] args = {""+game_seq};

        Cursor c = context.getContentResolver().query(uri,
                new String[]{"GAMESEQUENCE", "GAMENAME", "PKGNAME"},
                selection,
                args,
                null);

        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count>0;
    }

    /**
     * The same existence test, keyed by package name.
     */
    public static boolean hasAllowGameInfo(Context context, String pkg_name) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        String selection = "PKGNAME=?";
        String[] args = {pkg_name};

        Cursor c = context.getContentResolver().query(uri,
                new String[]{"PKGNAME"},
                selection,
                args,
                null);

        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count>0;
    }
    
    /**
     * Inserts one localvideo row from the metadata. ISFAVORITE, ISSHARE and ISNEW are always
     * written as 1 whatever the data holds. LOCAL_VIDEO_DUMMY_00 is not written, so the provider
     * decides its initial value.
     */
    public void insertLocalVideoData(Context context, LocalVideoMetaData data) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        
        values.put("GAME_PKG_NAME", data.getPkgName());
        values.put("DEVICE_ID", data.getDeviceId());
        values.put("VIDEO_HASH", data.getVideoHash());
        values.put("VIDEO_RUNNING_TIME", data.getRunningTime());
        values.put("VIDEO_FRAME_WIDTH", data.getFrameWidth());
        values.put("VIDEO_FRAME_HEIGHT", data.getFrameHeight());
        values.put("ORIENTATION", data.getOrientation());
        values.put("FILE_NAME", data.getFileName());
        values.put("RECORD_DATE", data.getRecordDate());
        values.put("GAME_ICON_URL", data.getGameIconUrl());
        values.put("GAME_ICON_FILE_NAME", data.getGameIconFileName());
        values.put("ABS_PATH", data.getAbsolutePath());
        values.put("THUMB_FILE_NAME", data.getVideoThumbFileName());
        values.put("GAME_TITLE", data.getGameTitle());
        values.put("ISFAVORITE", 1);
        values.put("ISSHARE", 1);
        values.put("ISNEW", 1);
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Sets ISFAVORITE on every row whose FILE_NAME matches, storing the value as given with no
     * range check. updateShare and updateIsNew follow the same pattern for their columns.
     */
    public void updateFavorite(Context context, String fileName, int isFavorite) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        values.put("ISFAVORITE", isFavorite);
        String selection = "FILE_NAME=?";
        String[] args = {fileName};
        context.getContentResolver().update(uri, values, selection, args);
    }

    public void updateShare(Context context, String fileName, int isShare) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        values.put("ISSHARE", isShare);
        String selection = "FILE_NAME=?";
        String[] args = {fileName};
        context.getContentResolver().update(uri, values, selection, args);
    }

    public void updateIsNew(Context context, String fileName, int isNew) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        values.put("ISNEW", isNew);
        String selection = "FILE_NAME=?";
        String[] args = { fileName };
        context.getContentResolver().update(uri, values, selection, args);
    }

    /**
     * Clears the new flag in a single update that touches only rows where ISNEW is 1.
     */
    public void updateIsNewAll(Context context) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        values.put("ISNEW", 0);
        context.getContentResolver().update(uri, values, "ISNEW=1", null);
    }

    /**
     * Stores the boolean as 1 or 0 on every row with this file name.
     */
    public void updateIsChecked(Context context, String fileName, boolean isChecked) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        // The spare column LOCAL_VIDEO_DUMMY_00 holds the checked state.
        if(isChecked) values.put("LOCAL_VIDEO_DUMMY_00", 1);
        else values.put("LOCAL_VIDEO_DUMMY_00", 0);
        String selection = "FILE_NAME=?";
        String[] args = { fileName };
        context.getContentResolver().update(uri, values, selection, args);
    }

    public void updateIsCheckedAll(Context context, boolean isChecked) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        if(isChecked) values.put("LOCAL_VIDEO_DUMMY_00", 1);
        else values.put("LOCAL_VIDEO_DUMMY_00", 0);
        // Only rows holding the opposite value are touched: checking all sets 1 where the column
        // is 0, and unchecking all sets 0 where it is 1. Rows with any other value, or NULL, stay
        // unchanged.
        context.getContentResolver().update(uri, values, "LOCAL_VIDEO_DUMMY_00="+ (isChecked ?0:1), null);
    }

    /**
     * Rewrites GAMENAME and PKGNAME for the row with this GAMESEQUENCE. The sequence is the key
     * and is never changed. Observers of the URI are notified only if at least one row changed.
     */
    public static void updateAllowGameData(Context context, GamesAllowData data) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        ContentValues values = new ContentValues();
        values.put( "GAMENAME", data.getGame_name() );
        values.put( "PKGNAME", data.getPkg_name() );
        String selection = "GAMESEQUENCE=?";
        String[] args = {""+data.getGame_seq()};

        int count = context.getContentResolver().update(uri, values, selection, args);
        if( count > 0 )
            context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Deletes by GAMESEQUENCE alone; the name and package in data are not used.
     */
    public static void deleteAllowGameData(Context context, GamesAllowData data) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/allowgmes");
        String selection = "GAMESEQUENCE=?";
        String[] args = {""+data.getGame_seq()};
        context.getContentResolver().delete(uri, selection, args);
    }

    /**
     * Deletes one row per item, with one provider call each.
     */
    public static void deleteAllowGameDatas(Context context, List<GamesAllowData> datas) {
        for(GamesAllowData data : datas) deleteAllowGameData(context, data);
    }

    /**
     * Fills in a copy job without copying anything. The origin is the stored absolute path of the
     * item's old file; the destination is the external folder plus the old file name, numbered if
     * that name is taken. Exceptions from folder creation or naming are printed, and the item is
     * returned with whatever had been set.
     */
    public CopyItemInfo prepareSaveToGallery(Context context, CopyItemInfo item) {
        // getLocalVideoDataFromFileName returns null for an unknown name, so the old file name
        // must exist in localvideo.
        LocalVideoMetaData data = getLocalVideoDataFromFileName(context, item.getOldFile());
        item.setOriginFile(data.getAbsolutePath());

        try {
            String externalDirectory = Environment.getExternalStorageDirectory().getPath() + Define.GAMECAST_VIDEO_OUTER_STORAGE_FOLDER;
            File newDirectory = new File(externalDirectory);
            // mkdir creates only the last folder level, and its result is not checked.
            if (newDirectory.exists() == false) {
                newDirectory.mkdir();
            }
            String newFileName = externalDirectory + item.getOldFile();
            item.setNewFile(getFileNameWithDuplicateCheck(newFileName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
    
    /**
     * Copies the stored video into the external folder under a free name, then asks the media
     * scanner to index the copy. The original file and its row stay as they are. Any failure is
     * printed and not rethrown.
     */
    public void saveToGallery(Context context, String fileName) {
        LocalVideoMetaData data = getLocalVideoDataFromFileName(context, fileName);
        String originalFileName = data.getAbsolutePath();
        SLog.e("saveToGallery filename 1:" + originalFileName);
        SLog.e("saveToGallery fileName 2: " + fileName);
        
        try {
            String externalDirectory = Environment.getExternalStorageDirectory().getPath() + Define.GAMECAST_VIDEO_OUTER_STORAGE_FOLDER;
            File newDirectory = new File(externalDirectory);
            if (newDirectory.exists() == false) {
                newDirectory.mkdir();
            }
            String newFileName = externalDirectory + fileName;
            newFileName = getFileNameWithDuplicateCheck(newFileName);
            
            SLog.e("saveToGallery fileName 3: " + newFileName);
            
            copyTo(originalFileName, newFileName);
            
            // The scan is requested only after copyTo has returned, so the scanner sees the
            // complete file.
            startMediaScan(context, newFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends a two-digit index and the extension: "/sd/clip" with 3 gives "/sd/clip_03.mp4". From
     * 100 upward the index has three digits.
     */
    private String generateDuplicatedFileName(String fileName, int index) {
        return fileName + "_" + String.format("%02d",index) + ".mp4";
    }
    
    /**
     * Returns the candidate unchanged if no file exists at that path. Otherwise it cuts at the
     * last ".mp4" and tries _01 through _99 until one is free: with clip.mp4 and clip_01.mp4
     * present, "clip.mp4" yields "clip_02.mp4". If all 99 exist, the loop ends at 100 and
     * clip_100.mp4 is returned.
     */
    private String getFileNameWithDuplicateCheck(String newFileNameCandidate) {
        File file = new File(newFileNameCandidate); 
       
        if (file.exists()) { 
            // The candidate must contain ".mp4"; lastIndexOf returns -1 otherwise, and substring
            // then throws.
            int mp4Index = newFileNameCandidate.lastIndexOf(".mp4");
            String fileName = newFileNameCandidate.substring(0,mp4Index);
            int index = 1;
            
            while (index < 100) {
                String indexedFileName = generateDuplicatedFileName(fileName,index);
                File file2 = new File(indexedFileName);
                if (file2.exists() == false) {
                    break;
                }
                index++;
            }

            newFileNameCandidate = generateDuplicatedFileName(fileName, index);
            return newFileNameCandidate;
        } else {
            return newFileNameCandidate;
        }
    }


    /**
     * Overload that wraps both paths in File objects.
     */
    private void copyTo(String sourceFilePath, String destFilePath) throws Exception {
        File oldFile = new File(sourceFilePath);
        File newFile = new File(destFilePath);
        copyTo(oldFile, newFile);
    }
    
    /**
     * Streams the source into the destination in 1 KB chunks, creating or truncating the
     * destination. The finally block closes both streams before any exception propagates, and a
     * copy that fails midway leaves a partial destination file.
     */
    private void copyTo(File oldFile, File newFile) throws Exception {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            byte[] buf = new byte[1024];
            int read = 0;

            fin = new FileInputStream(oldFile);
            fout = new FileOutputStream(newFile);

            // read returns -1 at end of file, and only the bytes actually read are written.
            while((read = fin.read(buf, 0, buf.length)) != -1) {
                fout.write(buf, 0, read);
            }
        } finally {
            if(fin != null) fin.close();
            if(fout != null) fout.close();
        }
    }
    
    /**
     * Tries a rename first and, if it reports failure, copies then deletes the source. If the copy
     * throws, the delete is not reached and the source stays in place.
     */
    private void moveTo(String sourceFilePath, String destFilePath) throws Exception {
        File oldFile = new File(sourceFilePath);
        File newFile = new File(destFilePath);
        boolean moveSuccess = oldFile.renameTo(newFile);
        if (!moveSuccess) {
            copyTo(oldFile,newFile);
            oldFile.delete();
        }
    }
    
    /**
     * Broadcasts a scan request with a file URI built from the absolute path.
     */
    private void startMediaScan(Context context, String absolutePath) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absolutePath)));
    }

    /**
     * Checks a proposed video name without changing anything. It throws EmptyFileNameException for
     * "", MaxLengthFileNameException when the name with ".mp4" is over 54 characters, and
     * DuplicatedFileNameException when a row already uses that name. The name with the appended
     * extension is not returned.
     */
    public void askMakeVideoLocalData(Context context, String newFileName) throws DuplicatedFileNameException, EmptyFileNameException, MaxLengthFileNameException {
        if (newFileName.isEmpty()) {
            throw new EmptyFileNameException(newFileName + " is empty.");
        }
        
        if (newFileName.endsWith(".mp4") == false) {
            newFileName = newFileName.concat(".mp4");
        }
        SLog.e(newFileName);
        
        
        // The limit applies after the extension is added: a 50-character base becomes 54 and
        // passes, while 51 becomes 55 and fails.
        if (newFileName.length() > 54) {
            throw new MaxLengthFileNameException(newFileName + " is too long");
        }

        LocalVideoMetaData targetData = getLocalVideoDataFromFileName(context, newFileName);
        if (targetData != null) {
            throw new DuplicatedFileNameException(newFileName + " is already exists.");
        }
    }
    
    /**
     * Renames a video's row and file. The new name gets ".mp4" if it lacks it. A name already in
     * the table throws DuplicatedFileNameException before anything changes. The original name must
     * exist in localvideo.
     */
    public void renameVideoLocalData(Context context, String originalFileName, String newFileName) throws DuplicatedFileNameException {
        LocalVideoMetaData data = getLocalVideoDataFromFileName(context, originalFileName);
        String originalAbsolutePath = data.getAbsolutePath();

        if (newFileName.endsWith(".mp4") == false) {
            newFileName = newFileName.concat(".mp4");
        }
        SLog.e(newFileName);
        
        // Every occurrence of the old name in the path is replaced: "/v/clip.mp4" renamed to "run"
        // becomes "/v/run.mp4".
        String newAbsolutePath = originalAbsolutePath.replace(originalFileName,newFileName);
        LocalVideoMetaData targetData = getLocalVideoDataFromFileName(context, newFileName);
        if (targetData != null) {
            throw new DuplicatedFileNameException(newFileName + " is already exists.");
        }
        
        
        // The database row is renamed before the file is moved. An exception from the move is
        // printed and not rethrown; the row then gets its old name and path back.
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        ContentValues values = new ContentValues();
        values.put("FILE_NAME", newFileName);
        values.put("ABS_PATH", newAbsolutePath);
        String selection = "FILE_NAME=?";
        String[] args = {originalFileName};
        // The row is selected by its old name here. The rollback below selects by the new name,
        // because this update has already changed FILE_NAME.
        context.getContentResolver().update(uri, values, selection, args);
        
        try {
            moveTo(originalAbsolutePath,newAbsolutePath);
        } catch (Exception e) {
            e.printStackTrace();
            // The same ContentValues is refilled with the old values, so both columns are written
            // back together.
            values.put("FILE_NAME", originalFileName);
            values.put("ABS_PATH", originalAbsolutePath);
            context.getContentResolver().update(uri, values, selection, new String[] {newFileName});
        }
    }
    
    /**
     * Deletes every localvideo row carrying this VIDEO_HASH, then deletes the file at the data's
     * absolute path. The row goes first. The boolean result of the file delete is ignored, and any
     * exception from it is caught.
     */
    public void deleteLocalVideoData(Context context, LocalVideoMetaData data) {
        Uri uri = Uri.parse("content://com.sec.game.gamecast.global.db/localvideo");
        String selection = "VIDEO_HASH=?";
        String[] args = {data.getVideoHash()};
        context.getContentResolver().delete(uri, selection, args);
        try {
            File file = new File(data.getAbsolutePath());
            file.delete();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Deletes each item's rows and file one at a time, in list order.
     */
    public void deleteLocalVideoData(Context context, List<LocalVideoMetaData> datas) {
        for(LocalVideoMetaData data : datas)
            deleteLocalVideoData(context, data);
    }

    /**
     * Loads every row, newest first, and deletes through the hash-based method the first row whose
     * FILE_NAME equals the given name. That delete also removes any other rows sharing its hash.
     * The parameters come in the reverse order of the other overloads.
     */
    public void deleteLocalVideoData(String _fileName, Context _context) {
        List<LocalVideoMetaData> srcList = GameCastDBManager.getInstance().getAllLocalVideoData(_context);
        if(srcList == null) return;

        for (LocalVideoMetaData lData : srcList) {
            if (lData.getFileName().equals(_fileName)) {
                GameCastDBManager.getInstance().deleteLocalVideoData(_context, lData);
                break;
            }
        }
    }
}
