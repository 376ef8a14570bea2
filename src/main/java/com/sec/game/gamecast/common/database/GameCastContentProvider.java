/*
 * Serves the three tables of the main database to other components through content URIs under one
 * authority, using a static UriMatcher to map each URI to its table. onCreate opens the shared
 * DBHelper database once and keeps it in mDB for every query, insert, bulk insert, update and
 * delete. Only the three collection URIs are served: the id-suffixed patterns are registered and
 * reported by getUriDataType, but every operation rejects them with IllegalArgumentException.
 * Writes notify observers only when a row changed. Creating the database resets several shared
 * preferences through the helper's listener.
 */
package com.sec.game.gamecast.common.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.database.DBConfigure.LocalVideoDataTable;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.CommonUtil;

public class GameCastContentProvider extends ContentProvider {

    /**
     * MIME prefix used by getType; all three collections report the same type string.
     */
    private static final String VENDOR_DIR = "vnd.gamecast.cursor.dir/";

    public static final String AUTHORITY = "com.sec.game.gamecast.global.db";
    public static final String CONTENT_URI = "content://" + AUTHORITY;
    /**
     * These path segments, not the table names, form the URIs below.
     */
    static final String LOCAL_VIDEO = "localvideo";
    static final String ALLOW_GAME_INFO = "allowgmes";
    static final String FORBIDDEN_GAME_INFO = "forbiddengames";

    public static final String LOCAL_VIDEO_DATA_URI = CONTENT_URI + "/" + LOCAL_VIDEO;
    public static final String ALLOW_GAME_DATA_URI = CONTENT_URI + "/" + ALLOW_GAME_INFO;
    public static final String FORBIDDEN_GAME_DATA_URI = CONTENT_URI + "/" + FORBIDDEN_GAME_INFO;

    /**
     * Match codes returned by the matcher and by getUriDataType. They are public, so code outside
     * this class may compare against them.
     */
    public static final int LOCAL_VIDEO_DATA = 1;
    public static final int ALLOW_GAME_DATA = 2;
    public static final int LOCAL_VIDEO_DATA_ID = 3;
    public static final int ALLOW_GAME_ID = 4;
    public static final int FORBIDDEN_GAME_DATA = 5;
    public static final int FORBIDDEN_GAME_ID = 6;

    /**
     * Built once in the static block. A URI outside the six patterns gives UriMatcher.NO_MATCH,
     * which is -1.
     */
    static final UriMatcher matcher;
    /**
     * Opened in onCreate and used without a null check by every operation.
     */
    SQLiteDatabase mDB;

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, LOCAL_VIDEO, LOCAL_VIDEO_DATA);
        // The # wildcard matches only a numeric segment. For example, .../localvideo/7 maps to
        // LOCAL_VIDEO_DATA_ID, while .../localvideo/abc gives NO_MATCH.
        matcher.addURI(AUTHORITY, LOCAL_VIDEO + "/#", LOCAL_VIDEO_DATA_ID);
        matcher.addURI(AUTHORITY, ALLOW_GAME_INFO, ALLOW_GAME_DATA);
        matcher.addURI(AUTHORITY, ALLOW_GAME_INFO + "/#", ALLOW_GAME_ID);
        matcher.addURI(AUTHORITY, FORBIDDEN_GAME_INFO, FORBIDDEN_GAME_DATA);
        matcher.addURI(AUTHORITY, FORBIDDEN_GAME_INFO + "/#", FORBIDDEN_GAME_ID);
    }

    @Override
    public boolean onCreate() {
        SLog.d ("Start...");

        DBHelper dbHelper = DBHelper.getInstance(this.getContext());
        // The listener must be registered before getWritableDatabase, because that call is what
        // runs DBHelper.onCreate or onUpgrade.
        dbHelper.setOnDBCreateListener(new DBHelper.OnDBCreateListener() {
            @Override
            public void onDBCreated() {
                SLog.d("Start...");
                // Set both on fresh creation and after a schema upgrade, since onUpgrade calls
                // onCreate.
                Define.DATABASE_CREATED = true;

                CommonUtil.putSharedPreferenceBoolean(getContext(), "need_meta_query", true);
                CommonUtil.putSharedPreferenceInt(getContext(), "allow_games_version", 0);
                CommonUtil.putSharedPreferenceInt(getContext(), "trace_first", 0);

                // If push_seq is above zero, say 12, then 12 is copied to db_update_last_seq and
                // push_seq is reset to 0. If it is zero or unset, both preferences are left as
                // they are.
                int last_seq = CommonUtil.getSharedPreferenceInt(getContext(), "push_seq", 0);

                if (last_seq > 0) {
                    CommonUtil.putSharedPreferenceInt(getContext(), "db_update_last_seq", last_seq);
                    SLog.d( "onDBCreated  last_seq  :: " + " " + last_seq );
                    CommonUtil.putSharedPreferenceInt(getContext(), "push_seq", 0);
                }

                SLog.d ("End...");
            }
        });

        // Opening here can create or upgrade the database during provider startup, which runs on
        // the main thread. Returning true reports that the provider loaded.
        mDB = dbHelper.getWritableDatabase();

        return true;
    }

    /**
     * Returns the raw match code. This includes the id codes 3, 4 and 6, which the operations
     * reject, and -1 for unknown URIs.
     */
    public static int getUriDataType(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    public String getType(Uri uri) {
        // Only collection URIs get a type; id URIs and unknown URIs throw.
        switch (matcher.match(uri)) {
            case LOCAL_VIDEO_DATA:
                return VENDOR_DIR + AUTHORITY;
            case ALLOW_GAME_DATA:
                return VENDOR_DIR + AUTHORITY;
            case FORBIDDEN_GAME_DATA:
                return VENDOR_DIR + AUTHORITY;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The projection, selection, arguments and sort order pass through unchanged; groupBy and
        // having are always null.
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        Cursor cursor;
        switch (matcher.match(uri)) {
            case LOCAL_VIDEO_DATA:
                sqlBuilder.setTables(LocalVideoDataTable.TABLE_NAME);
                cursor = sqlBuilder.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ALLOW_GAME_DATA:
                sqlBuilder.setTables(DBConfigure.AllowGamesTable.TABLE_NAME);
                cursor = sqlBuilder.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FORBIDDEN_GAME_DATA:
                sqlBuilder.setTables(DBConfigure.ForbiddenGamesTable.TABLE_NAME);
                cursor = sqlBuilder.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return cursor;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // values must not be null. An empty array commits an empty transaction, sends no
        // notification and returns 0.
        int numValues = values.length;
        boolean isInserted = false;

        // One transaction wraps all rows. An exception, such as the unsupported-URI throw on the
        // first pass, skips setTransactionSuccessful, so the whole batch rolls back.
        mDB.beginTransaction();
        try {
            int type = matcher.match(uri);

            // The match code is computed once before the loop and applies to every row.
            for (int i = 0; i < numValues; i++) {
                long id;

                switch (type) {
                    case LOCAL_VIDEO_DATA:
                        id = mDB.insertWithOnConflict(LocalVideoDataTable.TABLE_NAME, null, values[i], SQLiteDatabase.CONFLICT_REPLACE);
                        break;
                    case ALLOW_GAME_DATA:
                        id = mDB.insertWithOnConflict(DBConfigure.AllowGamesTable.TABLE_NAME, null, values[i], SQLiteDatabase.CONFLICT_REPLACE);
                        break;
                    case FORBIDDEN_GAME_DATA:
                        id = mDB.insertWithOnConflict(DBConfigure.ForbiddenGamesTable.TABLE_NAME, null, values[i], SQLiteDatabase.CONFLICT_REPLACE);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported URI: " + uri);
                }

                // insertWithOnConflict returns -1 for a row SQLite rejects, such as one missing a
                // NOT NULL column, without throwing. The loop therefore goes on, and the other
                // rows still commit.
                if (id > 0) {
                    isInserted = true;
                }
            }
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }

        // One notification for the collection URI covers the whole batch, sent only after the
        // transaction has ended.
        if (isInserted) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Returns the array length, not the number of rows written. For example, three values with
        // one rejected row still return 3.
        return numValues;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        switch (matcher.match(uri)) {
            case LOCAL_VIDEO_DATA:

                // CONFLICT_REPLACE deletes any row with the same VIDEO_HASH and then inserts, so
                // the new row may get a different rowid from the old one.
                long id = mDB.insertWithOnConflict(LocalVideoDataTable.TABLE_NAME, null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);

                if (id > 0) {
                    // Appends the SQLite rowid to the URI: rowid 5 gives .../localvideo/5. That
                    // URI matches LOCAL_VIDEO_DATA_ID, which this provider's own methods reject.
                    Uri notiUri = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(notiUri, null);
                    return notiUri;
                }
                break;
            case ALLOW_GAME_DATA:
                // In the allow table the rowid is separate from GAMESEQUENCE, so the id appended
                // below is not the game sequence.
                long allowId = mDB.insertWithOnConflict(DBConfigure.AllowGamesTable.TABLE_NAME, null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);

                if (allowId > 0) {
                    Uri notiUri = ContentUris.withAppendedId(uri, allowId);
                    getContext().getContentResolver().notifyChange(notiUri, null);
                    return notiUri;
                }
                break;
            case FORBIDDEN_GAME_DATA:
                long banId = mDB.insertWithOnConflict(DBConfigure.ForbiddenGamesTable.TABLE_NAME, null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);

                // Here GAMESEQUENCE is the rowid, so the appended id equals the sequence.
                if (banId > 0) {
                    Uri notiUri = ContentUris.withAppendedId(uri, banId);
                    getContext().getContentResolver().notifyChange(notiUri, null);
                    return notiUri;
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Reached when the insert returned -1; no notification is sent in that case.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count;

        switch (matcher.match(uri)) {
            case LOCAL_VIDEO_DATA:
                // As with SQLiteDatabase.delete, a null selection removes every row of the table.
                count = mDB.delete(LocalVideoDataTable.TABLE_NAME, selection, selectionArgs);
                break;
            case ALLOW_GAME_DATA:
                count = mDB.delete(DBConfigure.AllowGamesTable.TABLE_NAME, selection, selectionArgs);
                break;
            case FORBIDDEN_GAME_DATA:
                count = mDB.delete(DBConfigure.ForbiddenGamesTable.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers hear only about deletes that removed at least one row.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;

        switch (matcher.match(uri)) {
            case LOCAL_VIDEO_DATA:
                // Values and selection go straight to SQLiteDatabase.update; a null selection
                // updates every row.
                count = mDB.update(LocalVideoDataTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ALLOW_GAME_DATA:
                count = mDB.update(DBConfigure.AllowGamesTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            case FORBIDDEN_GAME_DATA:
                count = mDB.update(DBConfigure.ForbiddenGamesTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // The collection URI is notified only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
