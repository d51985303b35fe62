/*
 * Wraps the user table with one method per operation. Each method opens its own UserDBHelper and
 * database, runs one query or write, and closes everything in finally. Failures are swallowed and
 * show only as the default result: true for isEmpty, null, an empty list, false or -1. Rows are
 * matched by the type column, and reads map columns by their index in columns.
 */
package com.dalvevia.social.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDataBase {

    /**
     * This order fixes the cursor indices: 0 rowid, 1 uid, 2 name, 3 logo, 4 type, 5 isMale, 6
     * num.
     */
    private final String[] columns = {UserDBHelper.id, UserDBHelper.uid, UserDBHelper.name, UserDBHelper.logo, UserDBHelper.type, UserDBHelper.isMale, UserDBHelper.num};

    /**
     * Counts rows with count(1); an unreadable database leaves r at 0 and so reports empty.
     */
    public boolean isEmpty(Context context) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        Cursor c = null;
        SQLiteDatabase db = null;
        int r = 0;
        try {
            db = helper.getReadableDatabase();
            c = db.query(UserDBHelper.tableName, new String[]{"count(1)"}, null, null, null, null, null);
            c.moveToFirst();
            r = c.getInt(0);
        } catch (Exception e) {
        } finally {
            close(c, db);
        }
        return r <= 0;
    }

    /**
     * Returns the first row whose type matches, or null when none does or the read fails.
     */
    public User getUser(Context context, String type) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        Cursor c = null;
        SQLiteDatabase db = null;
        User r = null;
        try {
            db = helper.getReadableDatabase();
            c = db.query(UserDBHelper.tableName, columns, UserDBHelper.type + "=?", new String[]{type}, null, null, null, null);
            if (c.moveToFirst()) {
                r = new User();
                r.setId(c.getLong(0));
                r.setUid(c.getString(1));
                r.setName(c.getString(2));
                r.setLogo(c.getString(3));
                r.setType(c.getString(4));
                // isMale is stored as 1 or 0, so any positive value reads as true.
                r.setMale(c.getLong(5) > 0);
                r.setNum(c.getInt(6));
            }
        } catch (Exception e) {
        } finally {
            close(c, db);
        }
        return r;
    }

    /**
     * Overwrites every row of the user's type. The type column itself is never changed, and no row
     * is created when none matches.
     */
    public void updateUser(Context context, User value) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(UserDBHelper.uid, value.getUid());
            values.put(UserDBHelper.name, value.getName());
            values.put(UserDBHelper.logo, value.getLogo());
            values.put(UserDBHelper.isMale, value.isMale() ? 1 : 0);
            values.put(UserDBHelper.num, value.getNum());
            db.update(UserDBHelper.tableName, values, UserDBHelper.type + "=?", new String[]{value.getType()});
        } catch (Exception e) {
        } finally {
            close(null, db);
        }
    }

    /**
     * Rows come back in ascending num order, the order SaveTask wrote. A failure mid-read returns
     * the users read so far.
     */
    public List<User> getUsers(Context context) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        Cursor c = null;
        SQLiteDatabase db = null;
        List<User> list = new ArrayList<User>();
        try {
            db = helper.getReadableDatabase();
            c = db.query(UserDBHelper.tableName, columns, null, null, null, null, UserDBHelper.num + " asc");
            User user;
            while (c.moveToNext()) {
                user = new User();
                user.setId(c.getLong(0));
                user.setUid(c.getString(1));
                user.setName(c.getString(2));
                user.setLogo(c.getString(3));
                user.setType(c.getString(4));
                user.setMale(c.getLong(5) > 0);
                user.setNum(c.getInt(6));
                list.add(user);
            }
        } catch (Exception e) {
        } finally {
            close(c, db);
        }
        return list;
    }

    /**
     * Returns true when at least one row of that type was removed.
     */
    public boolean deleteUser(Context context, String type) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        SQLiteDatabase db = null;
        boolean r = false;
        try {
            db = helper.getWritableDatabase();
            r = db.delete(UserDBHelper.tableName, UserDBHelper.type + "=?", new String[]{type}) > 0;
        } catch (Exception e) {
        } finally {
            close(null, db);
        }
        return r;
    }

    /**
     * The rowid from insert becomes the user's id, and insert reports -1 on failure. A thrown
     * error leaves id unchanged and returns -1.
     */
    public long addUser(Context context, User value) {
        long r = -1;
        ContentValues values = new ContentValues();
        values.put(UserDBHelper.uid, value.getUid());
        values.put(UserDBHelper.name, value.getName());
        values.put(UserDBHelper.logo, value.getLogo());
        values.put(UserDBHelper.type, value.getType());
        values.put(UserDBHelper.isMale, value.isMale() ? 1 : 0);
        values.put(UserDBHelper.num, value.getNum());
        SQLiteOpenHelper helper = new UserDBHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            value.setId(db.insert(UserDBHelper.tableName, null, values));
            r = value.getId();
        } catch (Exception e) {
        } finally {
            close(null, db);
        }
        return r;
    }

    /**
     * Counts matching rows through the cursor without reading them; also returns false when the
     * query fails.
     */
    public boolean isExist(Context context, String type) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        Cursor c = null;
        SQLiteDatabase db = null;
        int r = 0;
        try {
            db = helper.getWritableDatabase();
            c = db.query(UserDBHelper.tableName, columns, UserDBHelper.type + "=?", new String[]{type}, null, null, null, null);
            r = c.getCount();
        } catch (Exception e) {
        } finally {
            close(c, db);
        }
        return r > 0;
    }

    /**
     * A null where clause deletes every row. The result is false for a table that was already
     * empty, so false alone does not mean failure.
     */
    public boolean clearUsers(Context context) {
        SQLiteOpenHelper helper = new UserDBHelper(context);
        SQLiteDatabase db = null;
        boolean r = false;
        try {
            db = helper.getWritableDatabase();
            r = db.delete(UserDBHelper.tableName, null, null) > 0;
        } catch (Exception e) {
        } finally {
            close(null, db);
        }
        return r;
    }

    /**
     * Either argument may be null, since callers pass null when no cursor was opened or opening
     * failed.
     */
    private void close(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
