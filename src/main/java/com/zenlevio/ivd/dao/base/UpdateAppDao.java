/*
 * Reads, deletes and updates per-thread download progress (ThreadInfo rows) grouped by download
 * url. getList and deleteThread filter on the url column through ORMLite builders. updateThread
 * writes the finished value with raw SQL against thread_info, keyed by url and threadId.
 */
package com.zenlevio.ivd.dao.base;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornenia.dao.BaseDao;
import com.zenlevio.ivd.entity.base.ThreadInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UpdateAppDao extends BaseDao<ThreadInfo> {

	public UpdateAppDao(Context context) {
		super(context, ThreadInfo.class);
	}

	/*
	 * 查询文件的线程信息
	 */
	public List<ThreadInfo> getList(String url) throws SQLException {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		QueryBuilder<ThreadInfo, String> builder = runtimeDao.queryBuilder();
		builder.where().eq("url", url);
		// Returns the query's own result list for every thread row stored under this url.
		return runtimeDao.query(builder.prepare());

	}

	/**
	 * 删除线程信息
	 * 
	 * @throws SQLException
	 */
	public void deleteThread(String url) throws SQLException {
		DeleteBuilder<ThreadInfo, String> builder = runtimeDao.deleteBuilder();
		builder.where().eq("url", url);
		// Deletes every thread row of the url in one statement.
		runtimeDao.delete(builder.prepare());
	}

	/*
	 * 更新数据库中的线程信息
	 */
	public void updateThread(String url, int threadId, int finished) {
		String sql = "update thread_info set finished = ? where url = ? and threadId = ?";
		// The integer arguments are turned into strings because executeRaw binds String
		// parameters; the table name thread_info in the SQL must match ThreadInfo's mapped table.
		runtimeDao.executeRaw(sql, finished + "", url, threadId + "");
	}

	@Override
	public void close() {
		super.close();
	}
}
