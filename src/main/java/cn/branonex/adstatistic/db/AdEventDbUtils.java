/*
 * Stores ad events as rows of the event log table, each a type, a position id and a creation time,
 * using the helper that AdActionDbUtils also uses. Each method takes one link from the helper,
 * runs one statement and gives the link back in finally, even when the statement throws.
 * deleteUpTo with an id read earlier from getLastId removes the rows up to it and keeps any
 * inserted since.
 */
package cn.branonex.adstatistic.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.branonex.adstatistic.model.AnalyticsEvent;

import java.util.ArrayList;

/**
 * Description:广告事件数据库操作类
 */
public class AdEventDbUtils {
    /**
     * Lazily created; the check repeated inside the class lock keeps two racing threads from each
     * building one.
     */
    private static AdEventDbUtils instance;

    public static AdEventDbUtils getInstance(Application app) {
        if (instance == null) {
            synchronized (AdEventDbUtils.class) {
                if (instance == null) {
                    instance = new AdEventDbUtils(app.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AdEventDbHelper helper;

    private AdEventDbUtils(Context context) {
        helper = AdEventDbHelper.getInstance(context);
    }

    /**
     * 删除所有Log
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.openWriteLink();
        try {
            db.delete(AdEventDbHelper.TABLE_NAME_LOG, null, null);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Releases this call's link; the shared handle closes once no call holds it.
            helper.closeLink();
        }
    }

    public ArrayList<AnalyticsEvent> getAll() {
        SQLiteDatabase db = helper.openReadLink();
        ArrayList<AnalyticsEvent> infoModels = new ArrayList<AnalyticsEvent>();
        Cursor mCursor = null;
        try {
            mCursor = db.query(AdEventDbHelper.TABLE_NAME_LOG, null, null, null, null, null, null, null);
            // With no rows the loop never runs and an empty list comes back, as a list, possibly
            // partly filled, also does when the query throws.
            while (mCursor.getCount() > 0 && mCursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(mCursor, cv);
                // Columns are read by name from the copied row, so a null column gives a null
                // field rather than an error.
                infoModels.add(new AnalyticsEvent(cv.getAsString("type"), cv.getAsString("pos_id"), cv.getAsString("create_time")));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            helper.closeLink();
        }
        return infoModels;
    }

    public int getCount() {
        SQLiteDatabase db = helper.openReadLink();
		Cursor mCursor = null;
        try {
            mCursor = db.query(AdEventDbHelper.TABLE_NAME_LOG, null, null, null, null, null, null, null);
            // The finally block closes the cursor and the link before this count is returned; a
            // failure yields 0 instead.
            return mCursor.getCount();
        } catch (Exception exp) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            helper.closeLink();
        }
        return 0;
    }

    /**
     * 最新一条记录的 _id，表为空或查询失败时返回 0
     */
    public long getLastId() {
        SQLiteDatabase db = helper.openReadLink();
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery("SELECT MAX(_id) FROM " + AdEventDbHelper.TABLE_NAME_LOG, null);
            // An aggregate query returns a single row, whose first column is the largest _id in
            // the table.
            return mCursor.moveToFirst() ? mCursor.getLong(0) : 0;
        } catch (Exception exp) {
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            helper.closeLink();
        }
        return 0;
    }

    /**
     * 删除 _id 不大于 lastId 的记录，即已提交的那些；之后写入的保留到下次提交
     */
    public void deleteUpTo(long lastId) {
        SQLiteDatabase db = helper.openWriteLink();
        try {
            // lastId is bound as a parameter, not spliced into the SQL; with lastId 12, rows 1 to
            // 12 go and a row 13 written after getLastId stays.
            db.delete(AdEventDbHelper.TABLE_NAME_LOG, "_id <= ?", new String[]{String.valueOf(lastId)});
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            helper.closeLink();
        }
    }

    /**
     * 数据统计操作插入数据库
     *
     * @param event
     * @return 新行的 id，失败返回 -1
     */
    public long insert(AnalyticsEvent event) {
        SQLiteDatabase db = helper.openWriteLink();
        try {
            ContentValues cv = new ContentValues();
            cv.put("type", event.getType());
            cv.put("pos_id", event.getPosId());
            cv.put("create_time", event.getCreateTime());
            // The keys match the column names getAll reads back; the new row's _id comes from
            // AUTOINCREMENT.
            return db.insert(AdEventDbHelper.TABLE_NAME_LOG, null, cv);
        } catch (Exception exp) {
        } finally {
            helper.closeLink();
        }
        return -1;
    }
}
