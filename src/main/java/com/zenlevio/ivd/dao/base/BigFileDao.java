/*
 * Persists BigFile rows through the shared base DAO. Adds a save-or-update serialised on PartDao's
 * static lock, and direct access to the helper's readable database.
 */
package com.zenlevio.ivd.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lornenia.dao.BaseDao;
import com.zenlevio.ivd.entity.base.BigFile;

public class BigFileDao extends BaseDao<BigFile> {

	public BigFileDao(Context context) {
		super(context, BigFile.class);
	}

	/**
	 * Synchronises on PartDao._writeLock, the monitor that PartDao's deletes and locked queries
	 * also use, so a file save waits while any of those runs.
	 */
	public void safeSaveOrUpdate(BigFile bigFile) {
		synchronized (PartDao._writeLock) {
			saveOrUpdate(bigFile);
		}
	}

	public SQLiteDatabase getReadableDatabase() {
		return super.helper.getReadableDatabase();
	}

	@Override
	public void close() {
		super.close();
	}

}
