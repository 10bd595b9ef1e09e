/*
 * Runs read-only SQL on a SQLiteDatabase the caller supplies. It offers a check for whether a
 * table exists in sqlite_master, and a generic query that turns each row into an object through a
 * SQLiteTemplate.RowMapper. Both methods close their cursor in a finally block, so a mapper that
 * throws still releases it.
 */
package com.lanreFen.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBBaseDao {

    /**
     * Held for the life of the DAO; this class neither opens nor closes it.
     */
    private SQLiteDatabase database;

    public DBBaseDao(SQLiteDatabase database) {
        this.database = database;
    }

    public boolean tabIsExist(String tableName) {
        Cursor cursor = database.rawQuery(
                "select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{tableName});
        try {
            // count(*) gives 1 for an existing table name, so the result is true, and 0 otherwise,
            // giving false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the query and maps every row; an empty list when nothing matches.
     */
    public <T> ArrayList<T> queryForListBySql(String sql, SQLiteTemplate.RowMapper<T> rowMapper, String[] selectionArgs) {
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
