/*
 * Holds the database file names, schema versions, and the table and column names shared by
 * DBHelper and GameCastContentProvider. It also has a helper that deletes the main database file.
 * Both classes refer to these constants instead of literal strings, so the CREATE statements,
 * queries and inserts all use the same spelling for each name.
 */
package com.sec.game.gamecast.common.database;

import android.content.Context;

import java.io.File;

public class DBConfigure {

    /**
     * DBHelper hands DB_NAME and DB_VERSION to SQLiteOpenHelper. Raising DB_VERSION above the
     * version stored on the device makes DBHelper.onUpgrade drop and recreate all three tables, so
     * the stored rows are lost.
     */
    public static final String DB_NAME = "gamecast.db";
    public static final int DB_VERSION = 24;

    public static final String DB_ALLOW_NAME = "allow.db";
    public static final int DB_ALLOW_VERSION = 5;

    public static final String DB_FORBIDDEN_NAME = "forbidden.db";
    public static final int DB_FORBIDDEN_VERSION = 1;

    /**
     * DBHelper makes VIDEO_HASH the primary key of this table. Because the provider inserts with
     * CONFLICT_REPLACE, a second insert with the same hash replaces the earlier row rather than
     * failing.
     */
    public static final class LocalVideoDataTable {

        public static final String TABLE_NAME = "LocalVideoDataTable";

        public static final String COLUME_GAME_PACKAGE_NAME = "GAME_PKG_NAME";
        public static final String COLUME_VIDEO_HASH = "VIDEO_HASH";
        public static final String COLUME_DEVICE_ID = "DEVICE_ID";
        public static final String COLUME_RUNNING_TIME = "VIDEO_RUNNING_TIME";
        public static final String COLUME_FRAME_WIDTH = "VIDEO_FRAME_WIDTH";
        public static final String COLUME_FRAME_HEIGHT = "VIDEO_FRAME_HEIGHT";
        public static final String COLUME_VIDEO_ORIENTATION = "ORIENTATION";
        public static final String COLUME_VIDEO_FILE_NAME = "FILE_NAME";
        public static final String COLUME_RECORD_DATE = "RECORD_DATE";
        public static final String COLUME_GAME_ICON_URL = "GAME_ICON_URL";
        public static final String COLUME_GAME_ICON_FILE_NAME = "GAME_ICON_FILE_NAME";
        public static final String COLUME_ABSOLUTE_PATH = "ABS_PATH";
        public static final String COLUME_VIDEO_THUMB_FILE_NAME = "THUMB_FILE_NAME";
        public static final String COLUME_GAME_TITLE = "GAME_TITLE";
        public static final String COLUME_VIDEO_FAVORITE = "ISFAVORITE";
        public static final String COLUME_VIDEO_SHARE = "ISSHARE";
        public static final String COLUME_VIDEO_ISNEW = "ISNEW";

        public static final String COLUME_LOCAL_VIDEO_DUMMY_00 = "LOCAL_VIDEO_DUMMY_00";
        public static final String COLUME_LOCAL_VIDEO_DUMMY_01 = "LOCAL_VIDEO_DUMMY_01";
        public static final String COLUME_LOCAL_VIDEO_DUMMY_02 = "LOCAL_VIDEO_DUMMY_02";
        public static final String COLUME_LOCAL_VIDEO_DUMMY_03 = "LOCAL_VIDEO_DUMMY_03";
        public static final String COLUME_LOCAL_VIDEO_DUMMY_04 = "LOCAL_VIDEO_DUMMY_04";
    }

    /**
     * DBHelper declares GAMESEQUENCE here as a non-null INT primary key with no automatic value,
     * so callers must supply it. Inserting an existing sequence replaces the old row.
     */
    public static final class AllowGamesTable {

        public static final String TABLE_NAME = "TBL_ALLOW_GAMES";

        public static final String COLUME_GAME_SEQ = "GAMESEQUENCE";
        public static final String COLUME_PACKAGE_NAME = "PKGNAME";
        public static final String COLUME_GAME_NAME = "GAMENAME";

        public static final String COLUME_ALLOW_DUMMY_00 = "ALLOW_DUMMY_00";
        public static final String COLUME_ALLOW_DUMMY_01 = "ALLOW_DUMMY_01";
        public static final String COLUME_ALLOW_DUMMY_02 = "ALLOW_DUMMY_02";
        public static final String COLUME_ALLOW_DUMMY_03 = "ALLOW_DUMMY_03";
        public static final String COLUME_ALLOW_DUMMY_04 = "ALLOW_DUMMY_04";
    }

    /**
     * This table uses the same column strings as AllowGamesTable. DBHelper, however, declares
     * GAMESEQUENCE here as INTEGER PRIMARY KEY AUTOINCREMENT, so an insert may omit it and SQLite
     * assigns it.
     */
    public static final class ForbiddenGamesTable {

        public static final String TABLE_NAME = "TBL_FORBIDDEN_GAMES";

        public static final String COLUME_GAME_SEQ = "GAMESEQUENCE";
        public static final String COLUME_PACKAGE_NAME = "PKGNAME";
        public static final String COLUME_GAME_NAME = "GAMENAME";

        public static final String COLUME_ALLOW_DUMMY_00 = "ALLOW_DUMMY_00";
        public static final String COLUME_ALLOW_DUMMY_01 = "ALLOW_DUMMY_01";
        public static final String COLUME_ALLOW_DUMMY_02 = "ALLOW_DUMMY_02";
        public static final String COLUME_ALLOW_DUMMY_03 = "ALLOW_DUMMY_03";
        public static final String COLUME_ALLOW_DUMMY_04 = "ALLOW_DUMMY_04";
    }

    /**
     * Resolves only DB_NAME through Context.getDatabasePath; the other two file names are not
     * touched. The boolean from File.delete is dropped, so the caller cannot tell whether the file
     * went away. The cached DBHelper instance is not reset here.
     */
    public static void deleteDatabaseFile(Context context) {
        File file = context.getDatabasePath(DB_NAME);

        if (file.exists()) {
            file.delete();
        }
    }
}
