/*
 * Stores search keywords per type in the keyword table, together with the time each was added, and
 * reads back the most recent ones. Each public method opens its own DBHelper, runs one statement
 * and closes the cursor and database in finally through close. Exceptions are caught and the
 * default result is returned: true from isEmpty, an empty list or false. getValues stamps the
 * current time on insert, and getKeywords sorts on that stamp.
 */
package com.dalvevia.cook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevia.cook.Keyword;

import java.util.ArrayList;
import java.util.List;

public class KeywordDBManager {

    /**
     * getKeyword(Cursor) reads positions 0 and 1, so keyword and type must stay first.
     */
    private final String[] columns = new String[]{
            DBHelper.keyword,
            DBHelper.type,
            DBHelper.time
    };

    public boolean isEmpty(Context context) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // count stays 0 if the database cannot be opened or the query fails, and the
                // result is then true.
                cursor = database.query(DBHelper.tableKeyword, new String[]{"count(1)"}, null, null, null, null, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        if (count > 0)
            return false;
        else
            return true;
    }

    public List<Keyword> getKeywords(Context context, String _type) {
        int pageSize = 6;
        SQLiteOpenHelper helper = new DBHelper(context);
        List<Keyword> keywords = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // Returns at most six keywords of the given type, newest first. Rows are sorted by
                // time descending and the limit "0,6" takes the first six, so with nine stored
                // only the six latest come back.
                cursor = database.query(DBHelper.tableKeyword,
                        columns,
                        DBHelper.type + "=?",
                        new String[]{_type},
                        null,
                        null,
                        " " + DBHelper.time + " desc ",
                        0 + "," + pageSize);
                while (cursor.moveToNext()) {
                    keywords.add(getKeyword(cursor));
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return keywords;
    }

    public boolean deleteKeyword(Context context, String keyword, String _type) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // Removes every row with this keyword and type, so a keyword added several times
                // is removed in one call. Returns true only when some row was deleted.
                int rows = database.delete(DBHelper.tableKeyword, DBHelper.keyword + "=? and " + DBHelper.type + "=?", new String[]{keyword, _type});
                if (rows > 0) {
                    return true;
                } else
                    return false;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return false;
    }

    public boolean clearKeyword(Context context, String _type) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // Clears all keywords of one type only. Returns false when that type had none,
                // even though nothing failed.
                int rows = database.delete(DBHelper.tableKeyword, DBHelper.type + "=?", new String[]{_type});
                if (rows > 0) {
                    return true;
                } else
                    return false;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return false;
    }

    public boolean addKeyword(Context context, Keyword keyword) {
        ContentValues cv = getValues(keyword);
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // No uniqueness is enforced, so adding a keyword already stored creates a second
                // row with a newer time, and getKeywords can then list it twice. A positive row id
                // means the insert worked, and -1 means it failed.
                long rows = database.insert(DBHelper.tableKeyword, null, cv);
                if (rows > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
        } finally {
            close(null, database);
        }
        return false;
    }


    private void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null)
            cursor.close();
        if (database != null)
            database.close();
    }

    private ContentValues getValues(Keyword keyword) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.keyword, keyword.getKeyword());
        values.put(DBHelper.type, keyword.getType());
        // The time comes from the clock at insert, not from the Keyword, in milliseconds since the
        // epoch. getKeywords orders by this value.
        values.put(DBHelper.time, System.currentTimeMillis());
        return values;
    }

    /**
     * Only keyword and type are copied. The time column is selected but not set on the object.
     */
    private Keyword getKeyword(Cursor cursor) {
        Keyword obj = new Keyword();
        obj.setKeyword(cursor.getString(0));
        obj.setType(cursor.getString(1));
        return obj;
    }

}
