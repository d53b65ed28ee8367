/*
 * Opens the SQLite database through ORMLite and builds its schema from a properties set whose
 * values are fully qualified model class names; the keys themselves are never used.
 */
package com.lornenia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Properties;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private Properties property;

	public DatabaseHelper(Context context, String databaseName,SQLiteDatabase.CursorFactory factory, int databaseVersion, Properties property) {
		super(context, databaseName, factory, databaseVersion);
		this.property = property;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			// One table is created per listed class; the first missing class or SQL error stops
			// the loop, is logged, and leaves the remaining tables uncreated.
			for (Object key : property.keySet()) {
				String module=property.getProperty(key.toString());
				Class<?> model = Class.forName(module);
				TableUtils.createTable(connectionSource, model);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "创建数据库失败！", e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(DatabaseHelper.class.getName(), "类没找到，创建数据库失败！", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Object key : property.keySet()) {
				String module=property.getProperty(key.toString());
				Class<?> model = Class.forName(module);
				// Drops every listed table, with the true flag ignoring errors for tables that do
				// not exist, and then recreates them all, so an upgrade discards every stored row.
				TableUtils.dropTable(connectionSource, model, true);
			}
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "更新数据库失败！", e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(DatabaseHelper.class.getName(), "类没找到，更新数据库失败！", e);
			e.printStackTrace();
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void close() {
		super.close();
	}

}
