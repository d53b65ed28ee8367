/*
 * Queries and writes the download segments (Part rows) of a file, filtered by the bigFile_id
 * column and by a mark of "ok" (finished) or "not" (pending). The counts run raw count(*) queries
 * and parse the single string cell to an int; paging, listing and bulk delete use ORMLite
 * builders. Paging, delete and the existence check synchronise on the static _writeLock, which
 * BigFileDao also takes, so those calls serialise across both DAOs in one process. safeSave and
 * safeUpdate both start with isExits, which matches a row by file id plus begin and end positions.
 */
package com.zenlevio.ivd.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lornenia.dao.BaseDao;
import com.zenlevio.ivd.entity.base.Part;

import java.sql.SQLException;
import java.util.List;

public class PartDao extends BaseDao<Part> {

	public PartDao(Context context) {
		super(context, Part.class);
	}

	/**
	 * 传一个文件id，通过mark=ok和对应文件id来获取对应文件中下载完毕的部分数量
	 * 
	 * @throws SQLException
	 */
	public int getCount(String BigFileId) throws SQLException {
		int count = 0;
		QueryBuilder<Part, String> queryBuilder = runtimeDao.queryBuilder();
		// selectRaw replaces the column list, so the raw result is one row whose first cell is the
		// count as text, e.g. {"3"}.
		queryBuilder.selectRaw("count(*)");
		Where<Part, String> where = queryBuilder.where();
		where.eq("mark", "ok");
		where.and().eq("bigFile_id", BigFileId);
		GenericRawResults<String[]> rawResults = runtimeDao.queryRaw(queryBuilder.prepareStatementString());
		String[] arrays = rawResults.getFirstResult();
		// count(*) without grouping always yields a row, so a file with no finished parts parses
		// "0" and returns 0.
		count = Integer.valueOf(arrays[0]);
		return count;
	}

	/**
	 * 传一个文件id，通过mark=not和对应文件id来获取对应文件中未下载完毕的部分数量
	 * 
	 * @throws SQLException
	 */
	public int getNotCount(String BigFileId) throws SQLException {
		// Same query shape as getCount but for pending parts; the two counts add up to all of a
		// file's parts only while every row carries one of the two marks.
		int count = 0;
		QueryBuilder<Part, String> queryBuilder = runtimeDao.queryBuilder();
		queryBuilder.selectRaw("count(*)");
		Where<Part, String> where = queryBuilder.where();
		where.eq("mark", "not");
		where.and().eq("bigFile_id", BigFileId);
		GenericRawResults<String[]> rawResults = runtimeDao.queryRaw(queryBuilder.prepareStatementString());
		String[] arrays = rawResults.getFirstResult();
		count = Integer.valueOf(arrays[0]);
		return count;
	}

	/**
	 * 分页查询对应文件中未下载完毕的部分，page从1开始
	 * 
	 * @throws SQLException
	 */
	public List<Part> getNotPartListForPageSize(String id, int page, int pageSize, String orderBy, boolean asc)
			throws SQLException {
		// 把查询操作加锁
		synchronized (_writeLock) {
			// 实例化条件构造
			QueryBuilder<Part, String> queryBuilder = runtimeDao.queryBuilder();
			// 添加where
			Where<Part, String> where = queryBuilder.where();
			where.eq("mark", "not");
			where.and().eq("bigFile_id", id);
			// Offset is (page - 1) * pageSize computed as a long, so page 1 starts at row 0, and
			// page 3 with pageSize 10 skips 20 rows.
			queryBuilder.offset((long) page * pageSize - pageSize);
			queryBuilder.limit(Long.valueOf(pageSize));
			// A null or empty orderBy adds no ORDER BY, leaving the row order to the database.
			if (orderBy != null && !"".equals(orderBy)) {
				queryBuilder.orderBy(orderBy, asc);
			}
			// 执行分页查询
			return runtimeDao.query(queryBuilder.prepare());
		}
	}

	/**
	 * Returns every part of the file whatever its mark, without taking the lock.
	 */
	public List<Part> getPartList(String bigFileId) throws SQLException {
		QueryBuilder<Part, String> queryBuilder = runtimeDao.queryBuilder();
		queryBuilder.where().eq("bigFile_id", bigFileId);
		return runtimeDao.query(queryBuilder.prepare());
	}

	/**
	 * 写锁
	 */
	public static final Byte _writeLock = 1;

	/**
	 * 根据文件id删除分部存储
	 * 
	 * @throws SQLException
	 */
	public void deleteByFileId(String id) throws SQLException {
		// One DELETE removes all parts of the file while holding the lock shared with BigFileDao
		// saves.
		synchronized (_writeLock) {
			DeleteBuilder<Part, String> deleteBuilder = runtimeDao.deleteBuilder();
			deleteBuilder.where().eq("bigFile_id", id);
			runtimeDao.delete(deleteBuilder.prepare());
		}
	}

	/**
	 * 分部存储，不存在时保存
	 * 
	 * @throws SQLException
	 */
	public void safeSave(Part part) throws SQLException {
		// Existence is judged only by file id and begin/end positions, so a part with the same
		// range but a different name or mark is not inserted again.
		if (!isExits(part)) {
			save(part);
		}
	}

	/**
	 * 分部存储，存在时把标志位从not更新为ok
	 * 
	 * @throws SQLException
	 */
	public void safeUpdate(Part part) throws SQLException {
		// The WHERE also requires mark='not', so only a pending row with this exact range flips to
		// ok, and rows already ok are left as they are.
		if (isExits(part)) {
			// The raw SQL names the table t_Part and the foreign column bigFile_id directly, so
			// they must match Part's @DatabaseTable name and ORMLite's default column for the
			// bigFile field.
			String sql = "update t_Part set mark='ok' where bigFile_id=? and beginPosition=? and endPosition=? and mark='not'";
			runtimeDao.executeRaw(sql, part.getBigFile().getId(), part.getBeginPosition() + "",
					part.getEndPosition() + "");
		}
	}

	/**
	 * 判断bigfile_id、起始位置和结束位置都和传过来的值相同的数据是否存在
	 * 
	 * @throws SQLException
	 */
	private boolean isExits(Part part) throws SQLException {
		boolean flag = true;
		// 把查询操作加锁
		synchronized (_writeLock) {
			QueryBuilder<Part, String> queryBuilder = runtimeDao.queryBuilder();
			queryBuilder.selectRaw("count(*)");
			Where<Part, String> where = queryBuilder.where();
			where.eq("beginPosition", part.getBeginPosition());
			where.and().eq("endPosition", part.getEndPosition());
			where.and().eq("bigFile_id", part.getBigFile().getId());
			// Builds the statement string from the builder and runs it raw, so the count comes
			// back as a String[] row instead of Part objects.
			GenericRawResults<String[]> rawResults = runtimeDao.queryRaw(queryBuilder.prepareStatementString());
			String[] arrays = rawResults.getFirstResult();
			// Any count above zero means at least one row already has this file and range.
			if (Integer.valueOf(arrays[0]) > 0) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void close() {
		super.close();
	}

}
