/*
 * Creates and versions the SQLite file holding an event table (type, position id, creation time)
 * and an action table (key, creation time), and hands one cached SQLiteDatabase handle to both
 * table classes. Each openReadLink or openWriteLink raises a link count and must be paired with
 * one closeLink; the handle opens on first use and closes when the count falls back to zero.
 */
package cn.branonex.adstatistic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One instance per process. Both table classes share it and its single cached handle, mDB, which
 * stays open while any caller still holds a link.
 */
class AdEventDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ad_analytics.db";
    public static final String TABLE_NAME_LOG = "event_log";
    public static final String TABLE_NAME_ACTION = "event_action";
    private static final int DB_VERSION = 2;
    private static AdEventDbHelper mHelper = null;

    private static final Object mLock = new Object();

    private SQLiteDatabase mDB = null;
    /**
     * Number of open calls not yet matched by closeLink; it only changes inside the synchronized
     * methods of this instance.
     */
    private int mLinkCount = 0;

    private AdEventDbHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    private AdEventDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static AdEventDbHelper getInstance(Context context) {
        if (mHelper == null) {
            synchronized (mLock) {
                if (mHelper == null) {
                    mHelper = new AdEventDbHelper(context.getApplicationContext());
                }
            }
        }
        return mHelper;
    }

    public synchronized SQLiteDatabase openReadLink() {
        // Reopens only when there is no handle or it was closed; otherwise a handle already
        // opened, even by openWriteLink, is reused.
        if (mDB == null || !mDB.isOpen()) {
            mDB = mHelper.getReadableDatabase();
        }
        mLinkCount++;
        return mDB;
    }

    public synchronized SQLiteDatabase openWriteLink() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = mHelper.getWritableDatabase();
        }
        mLinkCount++;
        return mDB;
    }

    public synchronized void closeLink() {
        // Only the last link closes the handle, so no other thread's query or insert loses it.
        if (--mLinkCount == 0 && mDB != null && mDB.isOpen()) {
            mDB.close();
            mDB = null;
        }
    }

    public String getDbName() {
        return mHelper != null ? mHelper.getDatabaseName() : DB_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs for a file with no schema yet, and dropping first makes both tables start
        // empty in the version 2 layout.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_LOG + ";");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ",type TEXT"+
                ",pos_id TEXT"+
                ",create_time TEXT);");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACTION + ";");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ",action_key TEXT"+
                ",create_time TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from version 1 rebuilds only the action table, dropping its rows; the event log
        // table and its rows are kept.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ACTION + ";");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                    ",action_key TEXT" +
                    ",create_time TEXT);");
        }
    }
}
