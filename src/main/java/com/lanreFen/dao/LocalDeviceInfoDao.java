/*
 * Stores and looks up devices in the DeviceInfo table of device.db, which lives in the app's files
 * directory. The constructor opens the file and creates the table when it is missing, and every
 * later call uses that handle until closeDb. Writes go straight through SQLiteDatabase with
 * ContentValues from makeValues. Reads pass SQL to baseDao together with deviceInfoRowMapper,
 * which turns each row into a LocalDeviceInfoCache. Update, delete and lookup all match devices by
 * MAC, but no column is unique, so one MAC can have several rows.
 */
package com.lanreFen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class LocalDeviceInfoDao {

    /**
     * Runs the read queries over database and is built in the constructor.
     */
    public DBBaseDao baseDao;
    /**
     * Each instance opens its own handle, and closeDb closes it.
     */
    public SQLiteDatabase database;

    public LocalDeviceInfoDao(Context context) {
        String databasePath = context.getFilesDir().getAbsolutePath()
                + "/device.db";
        database = SQLiteDatabase.openOrCreateDatabase(
                databasePath, null);
        if (database != null) {
            baseDao = new DBBaseDao(database);
        }

        // The table is created only when the file is first used, so a schema change in DBContent
        // does not reach an existing device.db.
        if (!baseDao
                .tabIsExist(DBContent.DeviceInfo.TABLE_NAME)) {
            database
                    .execSQL(DBContent.DeviceInfo.getCreateSQL());
        }
    }

    public void closeDb() {
        database.close();
    }

    /**
     * One mapper is shared by all instances. It reads each column by name, so the column order in
     * the table does not matter. The ID is set separately because the cache constructor does not
     * take it.
     */
    public static final SQLiteTemplate.RowMapper<LocalDeviceInfoCache> deviceInfoRowMapper = new SQLiteTemplate.RowMapper<LocalDeviceInfoCache>() {
        @Override
        public LocalDeviceInfoCache mapRow(Cursor cursor, int index) {

            String id = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.Columns.id));
            String mac = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.Columns.deviceMAC));
            String name = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.Columns.deviceName));
            String address = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.Columns.deviceAddress));
            String number = cursor.getString(cursor
                    .getColumnIndex(DBContent.DeviceInfo.Columns.deviceNumber));

            LocalDeviceInfoCache deviceInfo = new LocalDeviceInfoCache(mac, name, address, number);
            deviceInfo.setId(id);
            return deviceInfo;
        }
    };

    /**
     * ID is left out so SQLite assigns it through AUTOINCREMENT. The other four columns are NOT
     * NULL, so a null from any getter makes the insert fail.
     */
    private ContentValues makeValues(LocalDeviceInfoCache deviceCache) {
        ContentValues values = new ContentValues();
        values.put(DBContent.DeviceInfo.Columns.deviceMAC,
                deviceCache.getMac());
        values.put(DBContent.DeviceInfo.Columns.deviceName,
                deviceCache.getName());
        values.put(DBContent.DeviceInfo.Columns.deviceNumber,
                deviceCache.getNumber());
        values.put(DBContent.DeviceInfo.Columns.deviceAddress,
                deviceCache.getAddress());
        return values;
    }

    /**
     * Returns 0, or -1 when the row was not stored. No MAC check is made first, so repeated calls
     * add duplicate rows.
     */
    public int insertSingleData(LocalDeviceInfoCache deviceCache) {
        int result = 0;
        try {
            if (database.insert(DBContent.DeviceInfo.TABLE_NAME,
                    null, makeValues(deviceCache)) == -1) result = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }



    /**
     * Rewrites every row whose MAC equals the cache's MAC and returns how many rows changed, which
     * is 0 when none match. Unlike insert and delete, exceptions are not caught here.
     */
    public int updateData(
            LocalDeviceInfoCache deviceInfoCache) {
        return database.update(
                DBContent.DeviceInfo.TABLE_NAME,
                makeValues(deviceInfoCache),
                DBContent.DeviceInfo.Columns.deviceMAC
                        + " = ?", new String[]{deviceInfoCache.getMac()});
    }

    public int deleteData(
            LocalDeviceInfoCache deviceCache) {
        int result = 0;
        try {
            // Removes all rows with this MAC, duplicates included. The result is the number of
            // rows removed, or -1 if an exception was caught.
            result = database.delete(DBContent.DeviceInfo.TABLE_NAME,
                    DBContent.DeviceInfo.Columns.deviceMAC
                            + " = ? ",
                    new String[]{deviceCache.getMac()});
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }

    public ArrayList<LocalDeviceInfoCache> queryAllDevice() {
        String sql = "select * from " + DBContent.DeviceInfo.TABLE_NAME;
        return baseDao.queryForListBySql(sql, deviceInfoRowMapper, null);
    }


    public LocalDeviceInfoCache featchDeviceByMAC(String mac) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ");
        sql.append(DBContent.DeviceInfo.TABLE_NAME);
        sql.append(" where ");
        sql.append(DBContent.DeviceInfo.Columns.deviceMAC);
        sql.append(" = ?");
        ArrayList<LocalDeviceInfoCache> deviceList = baseDao.queryForListBySql(sql.toString(),
                deviceInfoRowMapper, new String[]{mac});
        // When there are duplicates, the first row returned is used. The query has no ORDER BY, so
        // SQLite decides which row that is.
        if (deviceList.size() > 0) {
            return deviceList.get(0);
        }
        return null;
    }

    public Boolean isDeviceExist(String mac) {

        if (featchDeviceByMAC(mac) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteAllData() {
        // The table itself is kept, and SQLite does not reset its AUTOINCREMENT counter, so new
        // IDs continue after the highest one already used.
        database.delete(DBContent.DeviceInfo.TABLE_NAME,
                "", null);
    }
}
