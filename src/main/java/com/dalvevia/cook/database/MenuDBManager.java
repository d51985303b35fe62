/*
 * Stores and reads Menu records in the SQLite table menu, with each call handling one operation on
 * its own. Each public method builds a new DBHelper from the given Context and opens a readable or
 * writable database. It then runs one query, insert, update or delete, and closes the cursor and
 * database in finally through close. No connection or state outlives a call, so callers need no
 * call order. Menu objects go in through getValues or getShowValues and come out through
 * getMenu(Cursor), all keyed to the column order in columns. A caught exception leaves the
 * method's default result: false, null or an empty list.
 */
package com.dalvevia.cook.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevia.cook.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单管理
 */

public class MenuDBManager {
    /**
     * Projection shared by every row query; getMenu(Cursor) reads by index, so the order id, name,
     * parentId, isShow, num must match positions 0 to 4 there.
     */
    private final String[] columns = {"id", "name", "parentId", "isShow", "num"};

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
                // The projection is an aggregate expression, so the cursor holds one row whose
                // column 0 is the row count.
                String sql = "count(1)";
                cursor = database.query("menu", new String[]{sql}, null, null, null, null, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        // count stays 0 when the database is not open or the query throws, so those cases also
        // report empty.
        return count <= 0;
    }

    /**
     * 清除Menu表中的所有数据
     *
     * @return true 清除成功   false 清除失败
     */
    public boolean clearMenus(Context c) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        boolean isClear = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // A null where clause deletes every row, and delete returns how many went, so an
                // already empty table returns false.
                isClear = database.delete("menu", null, null) > 0;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return isClear;
    }

    /**
     * 更新菜单信息
     */
    public void updateMenu(Context c, Menu menu) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                ContentValues values = getValues(menu);
                String whereClause = "id=?";
                String[] whereValues = {menu.getId() + ""};
                // Only the row whose id matches is written; if none matches, nothing changes and
                // no error is reported.
                database.update("menu", values, whereClause, whereValues);
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
    }

    /**
     * 更新菜单信息（不修改显示状态和排序）
     */
    public void updateShowMenu(Context c, Menu menu) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // getShowValues omits isShow and num, so the stored display flag and sort order
                // stay as they are; only name and parentId change, and id is rewritten with its
                // own value.
                ContentValues values = getShowValues(menu);
                String whereClause = "id=?";
                String[] whereValues = {menu.getId() + ""};
                database.update("menu", values, whereClause, whereValues);
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
    }

    /**
     * 获取指定id菜单
     */
    public Menu getMenu(Context c, String id) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Menu menu = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                String whereClause = "id=?";
                String[] whereValues = {id};
                cursor = database.query("menu", columns, whereClause, whereValues, null, null, null, null);
                // Only the first matching row is mapped, and null is returned when no row has that
                // id.
                if (cursor.moveToFirst()) {
                    menu = getMenu(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return menu;
    }

    /**
     * 获取显示菜单
     */
    public List<Menu> getShowMenus(Context c) {
        SQLiteOpenHelper helper = new DBHelper(c);
        List<Menu> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                String whereClause = "isShow>?";
                String[] whereValues = {"0"};
                // Only rows whose isShow is above 0 (getValues stores 1 for shown) are returned,
                // sorted by num ascending; rows with num 3, 1, 2 come back as 1, 2, 3.
                cursor = database.query("menu", columns, whereClause, whereValues, null, null, " num asc ", null);
                while (cursor.moveToNext()) {
                    list.add(getMenu(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return list;
    }

    /**
     * 根据父类id获取菜单
     */
    public List<Menu> getParentMenus(Context c, String parentId) {
        SQLiteOpenHelper helper = new DBHelper(c);
        List<Menu> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            if (database.isOpen()) {
                String whereClause = "parentId=?";
                String[] whereValues = {parentId};
                // No order clause is given, so the rows come back in whatever order SQLite returns
                // them.
                cursor = database.query("menu", columns, whereClause, whereValues, null, null, null, null);
                while (cursor.moveToNext()) {
                    list.add(getMenu(cursor));
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return list;
    }

    /**
     * 删除Menu表id数据
     *
     * @return true 删除成功   false 删除失败
     */
    public boolean deleteMenu(Context c, String id) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        boolean isDeleted = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                String whereClause = "id=?";
                // true only when at least one row with that id was removed; a missing id gives
                // false.
                isDeleted = database.delete("menu", whereClause, new String[]{id}) > 0;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return isDeleted;
    }

    /**
     * 插入到Menu表中
     *
     * @return true 添加成功   false 添加失败
     */
    public boolean addMenu(Context c, Menu menu) {
        boolean isAdd = false;
        ContentValues values = getValues(menu);
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                // insert returns the new row id, or -1 when the insert fails, so a positive id
                // means the row was added.
                isAdd = database.insert("menu", null, values) > 0;
            }
        } catch (Exception e) {
        } finally {
            close(null, database);
        }
        return isAdd;
    }

    /**
     * 判断是否显示
     *
     * @return true 显示  false不显示
     */
    public boolean isShow(Context c, String id) {
        SQLiteOpenHelper helper = new DBHelper(c);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean isShow = false;
        try {
            database = helper.getWritableDatabase();
            if (database.isOpen()) {
                String whereClause = "id=? and isShow>?";
                String[] whereValue = {id, "0"};
                // Requires both an id match and isShow above 0, so a hidden or missing menu gives
                // false.
                cursor = database.query("menu", columns, whereClause, whereValue, null, null, null, null);
                if (cursor.moveToFirst()) {
                    isShow = true;
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor, database);
        }
        return isShow;
    }

    /**
     * 判断指定菜单是否存在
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
                cursor = database.query("menu", columns, whereClause, whereValue, null, null, null, null);
                // A first row is enough to prove existence; its values are not read.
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
     * The null checks let write methods pass no cursor, and they cover a database that failed to
     * open.
     */
    private void close(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null) cursor.close();
        if (database != null) database.close();
    }

    private ContentValues getValues(Menu menu) {
        ContentValues values = new ContentValues();
        values.put("id", menu.getId());
        values.put("name", menu.getName());
        values.put("parentId", menu.getParentId());
        // The boolean is stored as 1 or 0, and getMenu turns any value above 0 back into true.
        values.put("isShow", menu.getShow() ? 1 : 0);
        values.put("num", menu.getNum());
        return values;
    }

    private ContentValues getShowValues(Menu menu) {
        ContentValues values = new ContentValues();
        values.put("id", menu.getId());
        values.put("name", menu.getName());
        values.put("parentId", menu.getParentId());
        return values;
    }

    /**
     * Reads by position, so the cursor must come from a query using columns; for example, a row
     * (5, "Soup", 2, 1, 3) becomes id 5, name Soup, parentId 2, shown, num 3.
     */
    private Menu getMenu(Cursor cursor) {
        Menu menu = new Menu();
        menu.setId(cursor.getInt(0));
        menu.setName(cursor.getString(1));
        menu.setParentId(cursor.getInt(2));
        menu.setShow(cursor.getInt(3) > 0);
        menu.setNum(cursor.getInt(4));
        return menu;
    }
}
