/*
 * Logs device events to the HistoryInfo table of smartdoor.db, a file separate from the one that
 * holds the device table. Construction opens the file and creates the table when it is missing.
 * Inserts build their values with makeValues, and reads hand SQL plus historyInfoRowMapper to
 * baseDao, which builds CtrHistoryInfo objects. Rows have no key, so they can only be selected all
 * at once or by device number.
 */
package com.lanreFen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanreFen.data.CtrHistoryInfo;

import java.util.ArrayList;

public class LocalHistoryInfoDao {

    public DBBaseDao baseDao;

    /**
     * This handle belongs to smartdoor.db and is separate from LocalDeviceInfoDao's field. Each
     * instance opens its own, and closeDb closes it.
     */
    public SQLiteDatabase database;
    public LocalHistoryInfoDao(Context context) {
        String databasePath = context.getFilesDir().getAbsolutePath()
                + "/smartdoor.db";
        database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        if (database != null) {
            baseDao = new DBBaseDao(database);
        }

        // The table name comes from DBContent.DeviceInfo even though this table sits in a
        // different database file.
        if (!baseDao
                .tabIsExist(DBContent.DeviceInfo.TABLE_NAME_HISTORY)) {
            database.execSQL(DBContent.DeviceInfo.getCreateSQLHistory());
        }
    }

    public void closeDb() {
        database.close();
    }

    /**
     * Reads the five columns by name, then passes them in the order the CtrHistoryInfo constructor
     * takes them: number, time, name, action, type. All five are strings, so swapping two here
     * would mix the fields without any error.
     */
    public static final SQLiteTemplate.RowMapper<CtrHistoryInfo> historyInfoRowMapper = new SQLiteTemplate.RowMapper<CtrHistoryInfo>() {
        @Override
        public CtrHistoryInfo mapRow(Cursor cursor, int index) {

            String number = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.ColumnsHistory.deviceNumber));
            String name = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.ColumnsHistory.deviceName));
            String action = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.ColumnsHistory.deviceAction));
            String time = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.ColumnsHistory.deviceTime));
            String type = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.ColumnsHistory.deviceType));


            return new CtrHistoryInfo(number,time,name,action,
                    type);
        }
    };

    /**
     * All five columns are NOT NULL, so each getter must return a value, or the insert fails and
     * returns -1.
     */
    private ContentValues makeValues(CtrHistoryInfo historyInfo) {
        ContentValues values = new ContentValues();
        values.put(DBContent.DeviceInfo.ColumnsHistory.deviceNumber, historyInfo.getStrNumber());
        values.put(DBContent.DeviceInfo.ColumnsHistory.deviceName, historyInfo.getStrName());
        values.put(DBContent.DeviceInfo.ColumnsHistory.deviceTime, historyInfo.getStrTime());
        values.put(DBContent.DeviceInfo.ColumnsHistory.deviceType, historyInfo.getStrType());
        values.put(DBContent.DeviceInfo.ColumnsHistory.deviceAction, historyInfo.getStrAction());
        return values;
    }

    /**
     * Returns 0 on success and -1 when the insert fails or throws. The row id that SQLite assigns
     * is discarded.
     */
    public int insertSingleData(CtrHistoryInfo historyInfo) {
        int result = 0;
        try {
            if (database.insert(DBContent.DeviceInfo.TABLE_NAME_HISTORY, null,
                    makeValues(historyInfo)) == -1) result = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }

    public ArrayList<CtrHistoryInfo> queryAllHistory() {
        String sql = "select * from " + DBContent.DeviceInfo.TABLE_NAME_HISTORY;
        return baseDao.queryForListBySql(sql, historyInfoRowMapper, null);
    }


    /**
     * Unlike the MAC lookup in the device DAO, this keeps every matching event rather than only
     * the first.
     */
    public ArrayList<CtrHistoryInfo> featchDeviceByNumber(String number) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ");
        sql.append(DBContent.DeviceInfo.TABLE_NAME_HISTORY);
        sql.append(" where ");
        sql.append(DBContent.DeviceInfo.ColumnsHistory.deviceNumber);
        sql.append(" = ?");
        return baseDao.queryForListBySql(sql.toString(),
                historyInfoRowMapper, new String[]{number});
    }

    /**
     * Removes the events but keeps the table, so later inserts do not need it to be created again.
     */
    public void deleteAllData() {
        database.delete(DBContent.DeviceInfo.TABLE_NAME_HISTORY,
                "", null);
    }

}
