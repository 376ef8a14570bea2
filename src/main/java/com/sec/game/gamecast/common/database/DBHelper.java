/*
 * Opens the app's main SQLite database through SQLiteOpenHelper as a single cached instance,
 * defines its three tables, and rebuilds them from scratch whenever the stored version is lower.
 * GameCastContentProvider gets the instance with getInstance, registers a creation listener, and
 * then calls getWritableDatabase; that call is what actually runs onCreate or onUpgrade. Because
 * onUpgrade ends by calling onCreate, the listener fires both on first creation and after every
 * upgrade.
 */
package com.sec.game.gamecast.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sec.game.gamecast.common.database.DBConfigure.AllowGamesTable;
import com.sec.game.gamecast.common.database.DBConfigure.ForbiddenGamesTable;
import com.sec.game.gamecast.common.database.DBConfigure.LocalVideoDataTable;
import com.sec.game.gamecast.common.logger.SLog;

class DBHelper extends SQLiteOpenHelper {

    /**
     * Called at the end of onCreate, after all three CREATE TABLE statements have run.
     */
    public interface OnDBCreateListener {
        void onDBCreated();
    }

    /**
     * Only one listener is kept. A later setOnDBCreateListener call replaces the earlier one, and
     * null turns the callback off.
     */
    private OnDBCreateListener mListener;

    /**
     * The cached instance, created lazily by getInstance and then returned to every later caller.
     */
    static DBHelper mTelematicsDBHelper;

    /**
     * Synchronized so that concurrent first calls cannot build two helpers for the same file. The
     * Context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    static synchronized DBHelper getInstance(Context context) {
        if (mTelematicsDBHelper == null) {
            mTelematicsDBHelper = new DBHelper(context);
        }
        return mTelematicsDBHelper;
    }

    /**
     * Private, so instances come only from getInstance. Nothing is opened until
     * getReadableDatabase or getWritableDatabase is called.
     */
    private DBHelper(Context context) {
        super(context, DBConfigure.DB_NAME, null, DBConfigure.DB_VERSION);
    }

    /**
     * Every NOT NULL column must be present in the inserted values, or SQLite rejects the row. The
     * icon, thumbnail, flag and LOCAL_VIDEO_DUMMY columns may be left out.
     */
    final String CREATE_TABLE_LOCAL_VIDEO_DATA =
            "CREATE TABLE " + LocalVideoDataTable.TABLE_NAME + " ( " +

                    LocalVideoDataTable.COLUME_GAME_PACKAGE_NAME + " TEXT NOT NULL, "
                    + LocalVideoDataTable.COLUME_VIDEO_HASH + " TEXT NOT NULL PRIMARY KEY,"
                    + LocalVideoDataTable.COLUME_DEVICE_ID + " TEXT NOT NULL, "
                    + LocalVideoDataTable.COLUME_RUNNING_TIME + " INTEGER NOT NULL, "
                    + LocalVideoDataTable.COLUME_FRAME_WIDTH + " INTEGER NOT NULL, "
                    + LocalVideoDataTable.COLUME_FRAME_HEIGHT + " INTEGER NOT NULL, "
                    + LocalVideoDataTable.COLUME_VIDEO_ORIENTATION + " INTEGER NOT NULL, "
                    + LocalVideoDataTable.COLUME_VIDEO_FILE_NAME + " TEXT NOT NULL, "
                    + LocalVideoDataTable.COLUME_RECORD_DATE + " TEXT NOT NULL, "
                    + LocalVideoDataTable.COLUME_GAME_ICON_URL + " TEXT, "
                    + LocalVideoDataTable.COLUME_GAME_ICON_FILE_NAME + " TEXT, "
                    + LocalVideoDataTable.COLUME_ABSOLUTE_PATH + " TEXT NOT NULL, "
                    + LocalVideoDataTable.COLUME_VIDEO_THUMB_FILE_NAME + " TEXT, "
                    + LocalVideoDataTable.COLUME_GAME_TITLE + " TEXT NOT NULL, "
                    + LocalVideoDataTable.COLUME_VIDEO_FAVORITE + " INTEGER, "
                    + LocalVideoDataTable.COLUME_VIDEO_SHARE + " INTEGER, "
                    + LocalVideoDataTable.COLUME_VIDEO_ISNEW + " INTEGER, "
                    + LocalVideoDataTable.COLUME_LOCAL_VIDEO_DUMMY_00 + " TEXT, "
                    + LocalVideoDataTable.COLUME_LOCAL_VIDEO_DUMMY_01 + " TEXT, "
                    + LocalVideoDataTable.COLUME_LOCAL_VIDEO_DUMMY_02 + " TEXT, "
                    + LocalVideoDataTable.COLUME_LOCAL_VIDEO_DUMMY_03 + " TEXT, "
                    + LocalVideoDataTable.COLUME_LOCAL_VIDEO_DUMMY_04 + " TEXT"
                    + ");";

    /**
     * Only the exact type name INTEGER PRIMARY KEY aliases SQLite's rowid, so this INT key stays
     * separate from the rowid. As a result, the rowid returned by an insert is not the
     * GAMESEQUENCE value.
     */
    final String CREATE_TABLE_ALLOW_GAMES =
            "CREATE TABLE " + AllowGamesTable.TABLE_NAME + " ( " +

                    AllowGamesTable.COLUME_GAME_SEQ + " INT NOT NULL PRIMARY KEY, "
                    + AllowGamesTable.COLUME_PACKAGE_NAME + " TEXT NOT NULL, "
                    + AllowGamesTable.COLUME_GAME_NAME + " TEXT NOT NULL, "
                    + AllowGamesTable.COLUME_ALLOW_DUMMY_00 + " TEXT, "
                    + AllowGamesTable.COLUME_ALLOW_DUMMY_01 + " TEXT, "
                    + AllowGamesTable.COLUME_ALLOW_DUMMY_02 + " TEXT, "
                    + AllowGamesTable.COLUME_ALLOW_DUMMY_03 + " TEXT, "
                    + AllowGamesTable.COLUME_ALLOW_DUMMY_04 + " TEXT "
                    + ");";

    /**
     * In this table GAMESEQUENCE is the rowid. With AUTOINCREMENT, SQLite assigns it when omitted
     * and does not reuse values of deleted rows.
     */
    final String CREATE_TABLE_FORBIDDEN_GAMES =
            "CREATE TABLE " + ForbiddenGamesTable.TABLE_NAME + " ( " +

                    ForbiddenGamesTable.COLUME_GAME_SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ForbiddenGamesTable.COLUME_PACKAGE_NAME + " TEXT NOT NULL, "
                    + ForbiddenGamesTable.COLUME_GAME_NAME + " TEXT NOT NULL, "
                    + ForbiddenGamesTable.COLUME_ALLOW_DUMMY_00 + " TEXT, "
                    + ForbiddenGamesTable.COLUME_ALLOW_DUMMY_01 + " TEXT, "
                    + ForbiddenGamesTable.COLUME_ALLOW_DUMMY_02 + " TEXT, "
                    + ForbiddenGamesTable.COLUME_ALLOW_DUMMY_03 + " TEXT, "
                    + ForbiddenGamesTable.COLUME_ALLOW_DUMMY_04 + " TEXT "
                    + ");";


    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement fails, none of
        // the three tables is kept.
        db.execSQL(CREATE_TABLE_LOCAL_VIDEO_DATA);
        db.execSQL(CREATE_TABLE_ALLOW_GAMES);
        db.execSQL(CREATE_TABLE_FORBIDDEN_GAMES);

        // The listener runs during that same open, before getWritableDatabase returns to its
        // caller.
        if (mListener != null) {
            mListener.onDBCreated();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        SLog.d ("DBHelper.onUpgrade, old :" + oldVersion + " , new : " + newVersion);

        // There is no migration here: any upgrade, for example from 23 to 24, drops all three
        // tables and their rows. IF EXISTS keeps the drops from failing when an older schema
        // lacked a table. A stored version higher than DB_VERSION goes to SQLiteOpenHelper's
        // default onDowngrade instead of this method.
        db.execSQL("DROP TABLE IF EXISTS " + LocalVideoDataTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AllowGamesTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ForbiddenGamesTable.TABLE_NAME);

        // Recreating through onCreate also fires the creation listener, so an upgrade resets the
        // same state as a fresh install.
        onCreate(db);
    }

    /**
     * Call this before the first database open on this instance, because onCreate only runs during
     * that open.
     */
    public void setOnDBCreateListener(OnDBCreateListener listener) {
        mListener = listener;

    }
}
