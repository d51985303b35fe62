/*
 * Reads and writes basket rows in the local SQLite database, one row per recipe holding id, name,
 * icon and ingredients text. Each public method builds its own DBHelper, opens the database, runs
 * one query, insert or delete, and closes cursor and database in finally through close, so no
 * connection is held between calls. Exceptions are caught and dropped, and the method then returns
 * its default: true from isEmpty, null, an empty list or false. getBasket(Cursor) turns rows into
 * Basket objects, and getValues turns a Basket back into a row.
 */
package com.dalvevia.cook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevia.cook.Basket;

import java.util.ArrayList;
import java.util.List;

public class BasketDBManager {

    /**
     * Order matters: getBasket(Cursor) reads by position 0 to 3, so id, name, icon and ingredients
     * must stay in this order.
     */
    private final String[] columns = new String[]{
            DBHelper.id,
            DBHelper.name,
            DBHelper.icon,
            DBHelper.ingredients
    };

    public boolean isEmpty(Context context) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // The rows are counted in SQL. count stays 0 when the database is not open or the
                // query throws, and the method then reports empty.
                cursor = database.query(DBHelper.tableBasket, new String[]{"count(1)"}, null, null, null, null, null);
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

    /**
     * Returns the first row with this id, or null when none matches or an error occurs. The table
     * has no key, so any further rows with the same id are ignored.
     */
    public Basket getBasket(Context context, String cookId) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Basket basket = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                cursor = database.query(DBHelper.tableBasket,
                        columns,
                        DBHelper.id + "=?",
                        new String[]{cookId},
                        null,
                        null,
                        null,
                        null);
                if (cursor.moveToFirst()) {
                    basket = getBasket(cursor);
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return basket;
    }

    public List<Basket> getBaskets(Context context) {
        SQLiteOpenHelper helper = new DBHelper(context);
        List<Basket> baskets = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // Returns every basket row in the order SQLite yields them, since no ordering is
                // given. An empty table gives an empty list.
                cursor = database.query(DBHelper.tableBasket,
                        columns,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                while (cursor.moveToNext()) {
                    baskets.add(getBasket(cursor));
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return baskets;
    }

    public List<Basket> getBasketsByPage(Context context, int pageIndex) {
        int pageSize = 10;
        SQLiteOpenHelper helper = new DBHelper(context);
        List<Basket> baskets = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // The limit string is "offset,count", and pages are counted from 1. pageIndex 1
                // gives "0,10", and pageIndex 3 gives "20,10", which covers rows 21 to 30.
                cursor = database.query(DBHelper.tableBasket,
                        columns,
                        null,
                        null,
                        null,
                        null,
                        null,
                        (pageIndex - 1) * pageSize + "," + pageSize);
                while (cursor.moveToNext()) {
                    baskets.add(getBasket(cursor));
                }
            }
        } catch (Exception ex) {
        } finally {
            close(cursor, database);
        }
        return baskets;
    }

    public boolean deleteBasket(Context context, String cookId) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // Removes every row with this id and returns true when at least one was removed.
                // An id that is not present gives false.
                int rows = database.delete(DBHelper.tableBasket, DBHelper.id + "=?", new String[]{cookId});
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

    public boolean addBasket(Context context, Basket basket) {
        ContentValues cv = getValues(basket);
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // insert returns the new row id, or -1 on failure, so a positive value means the
                // row was written. There is no unique constraint, so adding a recipe already
                // present creates a second row; isExist reports whether the id is already stored.
                long rows = database.insert(DBHelper.tableBasket, null, cv);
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

    public boolean isExist(Context context, String cookId) {
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean isExist = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                cursor = database.query(DBHelper.tableBasket,
                        columns,
                        DBHelper.id + "=?",
                        new String[]{cookId},
                        null,
                        null,
                        null,
                        null);
                // Existence depends only on whether the id query yields a row. The column values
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
     * Either argument may be null. The write methods pass null for the cursor because they open
     * none.
     */
    private void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null)
            cursor.close();
        if (database != null)
            database.close();
    }

    private ContentValues getValues(Basket basket) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.id, basket.getCookId());
        values.put(DBHelper.name, basket.getCookName());
        values.put(DBHelper.icon, basket.getCookIcon());
        values.put(DBHelper.ingredients, basket.getIngredients());
        return values;
    }

    /**
     * Columns are read by position in the order of the columns array. A SQL NULL comes back as
     * null, replacing Basket's empty-string default.
     */
    private Basket getBasket(Cursor cursor) {
        Basket obj = new Basket();
        obj.setCookId(cursor.getString(0));
        obj.setCookName(cursor.getString(1));
        obj.setCookIcon(cursor.getString(2));
        obj.setIngredients(cursor.getString(3));
        return obj;
    }

}
