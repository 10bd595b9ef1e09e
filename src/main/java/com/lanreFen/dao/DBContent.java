/*
 * Holds the table and column names for two SQLite tables and builds their CREATE TABLE statements
 * from them. The two DAOs in this package use these constants in their inserts, updates, queries
 * and row mappers, so renaming a column here changes every statement at once. Databases that
 * already exist keep their old schema, because each DAO creates a table only when it is missing.
 */
package com.lanreFen.dao;

public class DBContent {

	public static class DeviceInfo {
		public static final String TABLE_NAME = "DeviceInfo";
		public static final String TABLE_NAME_HISTORY = "HistoryInfo";

		public static class Columns {

			public static final String id = "ID";
			public static final String deviceMAC = "deviceMAC";
			public static final String deviceName = "deviceName";
			public static final String deviceNumber = "deviceNumber";
			public static final String deviceAddress = "deviceAddress";

		}
		
		public static class ColumnsHistory {
			public static final String deviceNumber = "deviceNumber";
			public static final String deviceName = "deviceName";
			public static final String deviceType = "deviceType";
			public static final String deviceAction = "deviceAction";
			public static final String deviceTime = "deviceTime";
		}

		/**
		 * Builds the statement piece by piece, for example CREATE TABLE DeviceInfo('ID' INTEGER
		 * PRIMARY KEY AUTOINCREMENT ,'deviceMAC' TEXT NOT NULL ,... ). SQLite reads the
		 * single-quoted names as column names here. Every column except ID must have a value on
		 * insert.
		 */
		public static String getCreateSQL() {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE ");
			sql.append(TABLE_NAME);
			sql.append("('");
			sql.append(Columns.id);
			sql.append("' INTEGER PRIMARY KEY AUTOINCREMENT ");
			sql.append(",'");
			sql.append(Columns.deviceMAC);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(Columns.deviceName);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(Columns.deviceNumber);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(Columns.deviceAddress);
			sql.append("' TEXT NOT NULL ");
			sql.append(")");
			return sql.toString();
		}
		
		/**
		 * Follows the same pattern for HistoryInfo. That table has no key column, so two identical
		 * events can both be stored.
		 */
		public static String getCreateSQLHistory() {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE ");
			sql.append(TABLE_NAME_HISTORY);
			sql.append("('");
			sql.append(ColumnsHistory.deviceNumber);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(ColumnsHistory.deviceName);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(ColumnsHistory.deviceType);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(ColumnsHistory.deviceAction);
			sql.append("' TEXT NOT NULL ");
			sql.append(",'");
			sql.append(ColumnsHistory.deviceTime);
			sql.append("' TEXT NOT NULL ");
			sql.append(")");
			return sql.toString();
		}
	}
}
