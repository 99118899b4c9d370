/*
 * Stores analytics actions as rows of the action table, each an action key and a creation time,
 * through the process-wide AdEventDbHelper. Every method opens a link to the shared handle, runs
 * one query, insert or delete, and releases the link in finally, so the link count drops back even
 * when the statement throws. A caller can read getLastId, send the rows, then pass that id to
 * deleteUpTo; rows inserted after the id was read survive, since AUTOINCREMENT ids only grow.
 */
package cn.branonex.adstatistic.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.branonex.adstatistic.model.AnalyticsAction;

import java.util.ArrayList;

public class AdActionDbUtils {
    /**
     * Built lazily by getInstance under the class lock; the second null check stops two threads
     * that both saw null from each building an instance.
     */
    private static AdActionDbUtils instance;

    public static AdActionDbUtils getInstance(Application app) {
        if (instance == null) {
            synchronized (AdActionDbUtils.class) {
                if (instance == null) {
                    instance = new AdActionDbUtils(app.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The same helper object that AdEventDbUtils gets, so both tables share one handle and one
     * link count.
     */
    private AdEventDbHelper helper;

    private AdActionDbUtils(Context context) {
        helper = AdEventDbHelper.getInstance(context);
    }

    /**
     * 删除所有操作记录
     */
    public void deleteAll() {
        SQLiteDatabase db = helper.openWriteLink();
        try {
            db.delete(AdEventDbHelper.TABLE_NAME_ACTION, null, null);
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Releases this call's link; the shared handle closes once no call holds it.
            helper.closeLink();
        }
    }

    public ArrayList<AnalyticsAction> getAll() {
        SQLiteDatabase db = helper.openReadLink();
        ArrayList<AnalyticsAction> infoModels = new ArrayList<AnalyticsAction>();
        Cursor mCursor = null;
        try {
            mCursor = db.query(AdEventDbHelper.TABLE_NAME_ACTION, null, null, null, null, null, null, null);
            // For an empty table getCount is 0 and the loop ends at once; otherwise moveToNext
            // steps from before the first row through each row.
            while (mCursor.getCount() > 0 && mCursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                // Copies the row's columns by name, so the model gets action_key and create_time
                // whatever the column order.
                DatabaseUtils.cursorRowToContentValues(mCursor, cv);
                infoModels.add(new AnalyticsAction(cv.getAsString("action_key"), cv.getAsString("create_time")));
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
            mCursor = db.query(AdEventDbHelper.TABLE_NAME_ACTION, null, null, null, null, null, null, null);
            // The finally block still closes the cursor and the link before this count is
            // returned; any exception falls through to the 0 below.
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
            mCursor = db.rawQuery("SELECT MAX(_id) FROM " + AdEventDbHelper.TABLE_NAME_ACTION, null);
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
            // Example: lastId 7 deletes rows 1 to 7 and keeps a row 8 inserted afterwards; lastId
            // 0 deletes nothing, since AUTOINCREMENT ids start at 1.
            db.delete(AdEventDbHelper.TABLE_NAME_ACTION, "_id <= ?", new String[]{String.valueOf(lastId)});
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            helper.closeLink();
        }
    }

    /**
     * 数据统计操作插入数据库
     *
     * @param action
     * @return 新行的 id，失败返回 -1
     */
    public long insert(AnalyticsAction action) {
        SQLiteDatabase db = helper.openWriteLink();
        try {
            ContentValues cv = new ContentValues();
            cv.put("action_key", action.getName());
            cv.put("create_time", action.getCtime());
            // SQLiteDatabase.insert itself returns -1 on failure, and a thrown exception reaches
            // the -1 below, so callers see one failure value.
            return db.insert(AdEventDbHelper.TABLE_NAME_ACTION, null, cv);
        } catch (Exception exp) {
        } finally {
            helper.closeLink();
        }
        return -1;
    }
}
