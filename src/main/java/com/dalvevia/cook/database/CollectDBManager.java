/*
 * Keeps collected items in the collect table of the local SQLite database, each row holding id,
 * name, icon and type text. Lookups, deletes and existence checks match on id and type together,
 * so the same id can be stored under different types. Every public method opens a fresh DBHelper,
 * does one operation and closes cursor and database in finally through close. Errors are swallowed
 * and the default result is returned: true from isEmpty, null, an empty list or false.
 * getCollect(Cursor) and getValues convert between rows and Collect objects.
 */
package com.dalvevia.cook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevia.cook.Collect;

import java.util.ArrayList;
import java.util.List;

public class CollectDBManager {

    /**
     * getCollect(Cursor) reads columns 0 to 3 by position, so this order must match it.
     */
    private final String[] columns = new String[]{
            DBHelper.id,
            DBHelper.name,
            DBHelper.icon,
            DBHelper.type
    };

    public boolean isEmpty(Context context) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // When the database is not open or the query fails, count stays 0 and the method
                // reports empty.
                cursor = database.query(DBHelper.tableCollect, new String[]{"count(1)"}, null, null, null, null, null);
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

    public Collect getCollect(Context context, String id, String type) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Collect collect = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // Both id and type must match. For example, id "7" with type "a" does not find a
                // row stored as "7" with type "b". Only the first match is returned.
                cursor = database.query(DBHelper.tableCollect,
                        columns,
                        DBHelper.id + "=? and " + DBHelper.type + "=?",
                        new String[]{id, type},
                        null,
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    collect = getCollect(cursor);
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return collect;
    }

    public List<Collect> getCollects(Context context, String type) {
        SQLiteOpenHelper helper = new DBHelper(context);
        List<Collect> collects = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // Returns all rows of one type in the order SQLite yields them, since no ordering
                // is given. An unknown type gives an empty list.
                cursor = database.query(DBHelper.tableCollect,
                        columns,
                        DBHelper.type + "=?",
                        new String[]{type},
                        null,
                        null,
                        null,
                        null);
                while (cursor.moveToNext()) {
                    collects.add(getCollect(cursor));
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return collects;
    }

    public List<Collect> getCollectsByPage(Context context, int pageIndex) {
        int pageSize = 10;
        SQLiteOpenHelper helper = new DBHelper(context);
        List<Collect> collects = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // Pages span all types. The "offset,count" limit for pageIndex 2 is "10,10", which
                // covers rows 11 to 20, while pageIndex 1 starts at the first row.
                cursor = database.query(DBHelper.tableCollect,
                        columns,
                        null,
                        null,
                        null,
                        null,
                        null,
                        (pageIndex - 1) * pageSize + "," + pageSize);
                while (cursor.moveToNext()) {
                    collects.add(getCollect(cursor));
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return collects;
    }

    public boolean deleteCollect(Context context, String id, String type) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // Deletes every row with this id and type pair and returns true if at least one
                // was removed. A pair that is not present gives false.
                int rows = database.delete(DBHelper.tableCollect, DBHelper.id + "=? and " + DBHelper.type + "=?", new String[]{id, type});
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

    public boolean addCollect(Context context, Collect collect) {
        ContentValues cv = getValues(collect);
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // A positive row id from insert means success, and -1 means failure. With no
                // unique constraint, a repeated id and type pair is stored again; isExist tells
                // whether the pair is already there.
                long rows = database.insert(DBHelper.tableCollect, null, cv);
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

    public boolean isExist(Context context, String id, String type) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean isExist = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                cursor = database.query(DBHelper.tableCollect,
                        columns,
                        DBHelper.id + "=? and " + DBHelper.type + "=?",
                        new String[]{id, type},
                        null,
                        null,
                        null,
                        null);
                // Any row for the id and type pair makes this true. The column values themselves
                // are not read.
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return isExist;
    }

    /**
     * A null cursor is allowed, because the write methods pass null.
     */
    private void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null)
            cursor.close();
        if (database != null)
            database.close();
    }

    private ContentValues getValues(Collect collect) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.id, collect.getId());
        values.put(DBHelper.name, collect.getName());
        values.put(DBHelper.icon, collect.getIcon());
        values.put(DBHelper.type, collect.getType());
        return values;
    }

    /**
     * Positions 0 to 3 follow the columns array. SQL NULL values arrive as null strings.
     */
    private Collect getCollect(Cursor cursor) {
        Collect obj = new Collect();
        obj.setId(cursor.getString(0));
        obj.setName(cursor.getString(1));
        obj.setIcon(cursor.getString(2));
        obj.setType(cursor.getString(3));
        return obj;
    }

}
