/*
 * Creates and versions the SQLite file holding saved accounts, one row per user with name, logo,
 * uid, type, a 0 or 1 isMale, and a num sort order.
 */
package com.dalvevia.social.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UserDBHelper extends SQLiteOpenHelper {

    public static final String tableName = "user";
    /**
     * The table declares no key, so this names SQLite's implicit rowid column.
     */
    public static final String id = "rowid";
    public static final String uid = "uid";
    public static final String name = "name";
    public static final String logo = "logo";
    public static final String type = "type";
    public static final String isMale = "isMale";
    public static final String num = "num";
    private final static int version = 2;

    private final static String tableDb = "com.zalmetia.user.db";

    UserDBHelper(Context context) {
        super(context, tableDb, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema does not make type unique; User keeps one row per type by clearing the table
        // before each save.
        String sql;
        sql = "create table " + tableName + " ("
                + name + " text,"
                + logo + " text, "
                + uid + " text, "
                + type + " text, "
                + isMale + " integer, "
                + num + " integer)";
        db.execSQL(sql);
    }

    /**
     * Upgrading drops the table and recreates it, discarding every saved account.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists " + tableName;
        db.execSQL(sql);
        onCreate(db);
    }
}
