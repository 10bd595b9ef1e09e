package com.lanreFen.dao;

import android.database.Cursor;

public class SQLiteTemplate {

    /**
     * Maps the cursor's current row (at position index) to one object.
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int index);
    }
}
