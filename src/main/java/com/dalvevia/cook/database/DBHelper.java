/*
 * Defines the names of the five tables and their columns, which the database managers use, and
 * builds the schema. SQLiteOpenHelper calls onCreate the first time the file is opened, and
 * onUpgrade when the stored version is lower than dbVersion. The upgrade drops all five tables and
 * recreates them, so every saved row is lost.
 */
package com.dalvevia.cook.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the single database file "com.dalvevia.cook.db". The managers create a new helper on every
 * call.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String dbName = "com.dalvevia.cook.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and rebuilds every table.
     */
    private static final int dbVersion = 1;//版本号
    public static final String tableMenuType = "menutype";
    public static final String tableMenu = "menu";
    public static final String tableCollect = "collect";
    public static final String tableKeyword = "keyword";
    public static final String tableBasket = "basket";

    /**
     * Column names are shared across tables, so id, name and icon name a column in whichever table
     * the query targets.
     */
    public static final String id = "id";
    public static final String name = "name";
    public static final String num = "num";
    public static final String icon = "icon";
    public static final String type = "type";
    public static final String isShow = "isShow";
    public static final String parentId = "parentId";
    public static final String keyword = "keyword";
    public static final String ingredients = "ingredients";
    public static final String time = "time";

    /**
     * The constructor is package-private, so only classes in this package, such as the managers,
     * can create a helper.
     */
    DBHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * 创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String menuType = "create table " + tableMenuType
                + " (" + id + " integer primary key,"
                + num + " integer,"
                + name + " text);";
        db.execSQL(menuType);

        String menu = "create table " + tableMenu
                + " (" + id + " integer primary key,"
                + name + " text,"
                + parentId + " integer,"
                + isShow + " integer,"
                + num + " integer);";
        db.execSQL(menu);

        // menutype and menu key their rows by integer id. collect, keyword and basket store ids as
        // text and have no key or unique constraint, so duplicate rows are possible in those three
        // tables.
        String collect = "create table " + tableCollect
                + " (" + id + " text,"
                + name + " text,"
                + icon + " text,"
                + type + " text);";
        db.execSQL(collect);

        String keyword = "create table " + tableKeyword
                + " (" + DBHelper.keyword + " text,"
                + type + " text,"
                + time + " integer);";
        db.execSQL(keyword);

        String basket = "create table " + tableBasket
                + " (" + id + " text,"
                + name + " text,"
                + icon + " text,"
                + ingredients + " text);";
        db.execSQL(basket);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before onCreate runs again, because onCreate uses plain create
        // table and would fail on a table that already exists.
        db.execSQL("drop table if exists " + tableMenuType);
        db.execSQL("drop table if exists " + tableMenu);
        db.execSQL("drop table if exists " + tableCollect);
        db.execSQL("drop table if exists " + tableKeyword);
        db.execSQL("drop table if exists " + tableBasket);
        onCreate(db);
    }

}
