/*
 * Stores and reads MenuType records in the SQLite table menutype, following the same pattern as
 * the menu manager. Each public method opens a fresh DBHelper database for one operation and
 * closes it in finally. Calls therefore share no connection and need no order. getValues maps a
 * MenuType to id, name and num for inserts and updates, and getMenuType(Cursor) maps rows back by
 * position using columns. A caught exception leaves the default result: false, null or an empty
 * list, or true for isEmpty, since its count stays 0.
 */
package com.dalvevia.cook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevia.cook.MenuType;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单类型管理
 */

public class MenuTypeDBManager {
    /**
     * Column order used by every row query; getMenuType(Cursor) reads id, name and num at indexes
     * 0, 1 and 2.
     */
    private final String[] columns = {"id", "name", "num"};

    /**
     * 判断是否为空
     *
     * @return true 为空   false 不为空
     */
    public boolean isEmpty(Context c) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "count(1)";
                // count(1) as the only column yields a single row holding the row count in column
                // 0.
                cursor = database.query("menutype", new String[]{sql}, null, null, null, null, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        // A closed database or a failed query leaves count at 0, which also reports empty.
        return count <= 0;
    }

    /**
     * 清除MenuType表中的所有数据
     *
     * @return true 清除成功   false 清除失败
     */
    public boolean clearMenuTypes(Context c) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        boolean isClear = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // Deletes all rows and returns true only if at least one existed, so clearing an
                // empty table reports false.
                isClear = database.delete("menutype", null, null) > 0;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return isClear;
    }

    /**
     * 更新MenuType信息
     */
    public void updateMenuType(Context c, MenuType type) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // getValues includes num, so an update also overwrites the sort position with the
                // value held in type.
                ContentValues values = getValues(type);
                String whereClause = "id=?";
                String[] whereValues = {type.getId() + ""};
                database.update("menutype", values, whereClause, whereValues);
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
    }

    /**
     * 获取指定id MenuType
     */
    public MenuType getMenuType(Context c, String id) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        MenuType menuType = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                String whereClause = "id=?";
                String[] whereValues = {id};
                cursor = database.query("menutype", columns, whereClause, whereValues, null, null, null, null);
                if (cursor.moveToFirst()) {
                    // Only the first matching row is mapped; null means no row has that id, or the
                    // read failed.
                    menuType = getMenuType(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return menuType;
    }

    /**
     * 获取所有MenuType表数据
     */
    public List<MenuType> getMenuTypes(Context c) {
        SQLiteOpenHelper helper = new DBHelper(c);
        List<MenuType> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                // No filter is applied; rows are sorted by num ascending, which fixes the list
                // order callers receive.
                cursor = database.query("menutype", columns, null, null, null, null, " num asc ", null);
                while (cursor.moveToNext()) {
                    list.add(getMenuType(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return list;
    }

    /**
     * 删除MenuType表id数据
     *
     * @return true 删除成功   false 删除失败
     */
    public boolean deleteMenuType(Context c, String id) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        boolean isDeleted = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                String whereClause = "id=?";
                // true only when a row with that id was actually removed.
                isDeleted = database.delete("menutype", whereClause, new String[]{id}) > 0;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return isDeleted;
    }

    /**
     * 插入到MenuType表中
     *
     * @return true 添加成功   false 添加失败
     */
    public boolean addMenuType(Context c, MenuType type) {
        boolean isAdd = false;
        ContentValues values = getValues(type);
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // insert yields the new row id, or -1 when the insert fails, so only a positive id
                // counts as added.
                isAdd = database.insert("menutype", null, values) > 0;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return isAdd;
    }

    /**
     * 判断指定菜单类型是否存在
     *
     * @return true 存在   false 不存在
     */
    public boolean isExist(Context c, String id) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean isExist = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                String whereClause = "id=?";
                String[] whereValue = {id};
                cursor = database.query("menutype", columns, whereClause, whereValue, null, null, null, null);
                // A first row is enough to prove existence; its columns are not read.
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return isExist;
    }

    /**
     * Skips nulls so write methods can pass no cursor, and a database that failed to open leaves
     * nothing to close.
     */
    private void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null) cursor.close();
        if (database != null) database.close();
    }

    private ContentValues getValues(MenuType type) {
        ContentValues values = new ContentValues();
        values.put("id", type.getId());
        values.put("name", type.getName());
        values.put("num", type.getNum());
        return values;
    }

    /**
     * Reads by position; for example, a row (4, "Stew", 2) becomes id 4, name Stew, num 2.
     */
    private MenuType getMenuType(Cursor cursor) {
        MenuType menuType = new MenuType();
        menuType.setId(cursor.getInt(0));
        menuType.setName(cursor.getString(1));
        menuType.setNum(cursor.getInt(2));
        return menuType;
    }
}
