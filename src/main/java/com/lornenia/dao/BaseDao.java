/*
 * Wraps an ORMLite RuntimeExceptionDao for one entity class with query, paging, save and delete
 * helpers. The constructor reads the database name and version from database.properties and the
 * model classes from module.properties, opens a DatabaseHelper with them and takes the dao for the
 * given class. Every later method goes through that dao, so close must come last.
 */
package com.lornenia.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lornenia.net.mode.PageBean;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class BaseDao<T>{
	
	/**
	 * Stays null when loading the properties throws IOException, because the constructor only logs
	 * that exception.
	 */
	protected RuntimeExceptionDao<T, String> runtimeDao = null;	//数据操作对象
	protected DatabaseHelper helper;
	
	public BaseDao(Context context, Class<T> claszz){
		InputStream is = DatabaseHelper.class.getResourceAsStream("database.properties");
		Properties property = new Properties();
		try {
			property.load(is);
			String databaseName = property.getProperty("databaseName");
			String databaseVersion = property.getProperty("databaseVersion");
			
			property = new Properties();
			is = DatabaseHelper.class.getResourceAsStream("module.properties");
			property.load(is);
			// The version text must parse as an integer; the helper compares it with the stored
			// database version to choose between onCreate and onUpgrade.
			helper = new DatabaseHelper(context, databaseName, null, Integer.valueOf(databaseVersion), property);
			runtimeDao = helper.getRuntimeExceptionDao(claszz);	//通过传入bean对象的class获得dao对象
		} catch (IOException e) {
			Log.e(DatabaseHelper.class.getName(), "加载数据表配置失败!", e);
			e.printStackTrace();
		}
	}
	/**
	 * 查询记录条数
	 * @param claszz
	 * @return
	 * @throws SQLException 
	 */
	public String querySize(Class<T> claszz) throws SQLException{
		QueryBuilder<T,String> qb = this.runtimeDao.queryBuilder();
		qb.selectRaw("count(*)");
		// The count comes back as the text of the first column of the first row, not as a number.
		String[] values = this.runtimeDao.queryRaw(qb.prepareStatementString()).getFirstResult();
		return values[0];
	}
	/**
	 * 按预编译的查询条件查询
	 * @return
	 * @throws SQLException 
	 */
	public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
		return this.runtimeDao.query(preparedQuery);
	}
	/**
	 * @description:	分页工具类
	 * @param params：	查询的条件
	 * @param page：		当前页
	 * @param pageSize：	页显示记录条数
	 * @param tmpOrderBy：	排序字段
	 * @param orderByState： 排序（desc或asc）
	 * @return
	 * @throws SQLException 
	 */
	public PageBean<T> getPageBean(Map<String,Object> params,int page, int pageSize, String tmpOrderBy,boolean orderByState) throws SQLException {
		QueryBuilder<T, String> countQuery = this.runtimeDao.queryBuilder();
		countQuery.selectRaw("count(*)");
		// Each map entry becomes a LIKE condition on the column named by its key, joined with AND
		// in the map's iteration order; values are used as given, so any wildcards must already be
		// in them.
		if(null != params && !params.isEmpty()){
			Where<T, String> countWhere = countQuery.where();
			Set<String> queryKey = params.keySet();
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.addAll(queryKey);
			for(int i=0; i<keyList.size(); i++){
				if(i==0){
					countWhere.like(keyList.get(i), params.get(keyList.get(i)));
				}else{
					countWhere.and().like(keyList.get(i), params.get(keyList.get(i)));
				}
			}
		}
		GenericRawResults<String[]> grr = this.runtimeDao.queryRaw(countQuery.prepareStatementString());
		String[] values = grr.getFirstResult();	//查询全部所有的条目数
		int allNum = Integer.valueOf(values[0]);
		// The bean is built from the total, the requested page and the page size; when the page is
		// beyond the last one, the bean's current page is set to the page count.
		PageBean<T> p = new PageBean<T>(allNum,page,pageSize);
		if(page>p.getPageNum()){
			p.setCurrentPage(p.getPageNum());
		}
		QueryBuilder<T, String> pageQuery = this.runtimeDao.queryBuilder();
		if(null != params && !params.isEmpty()){
			Where<T, String> pageWhere = pageQuery.where();
			Set<String> queryKey = params.keySet();
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.addAll(queryKey);
			for(int i=0; i<keyList.size(); i++){
				if(i==0) pageWhere.like(keyList.get(i), params.get(keyList.get(i)));
				else pageWhere.and().like(keyList.get(i), params.get(keyList.get(i)));
			}
		}	
		// Widening to long before multiplying keeps the product from overflowing int; for page 3
		// and pageSize 10 the offset is 20, so rows 21 to 30 are returned.
		pageQuery.offset((long) page * pageSize - pageSize);
		pageQuery.limit((long) pageSize);
		if(null != tmpOrderBy && !"".equals(tmpOrderBy)){
			pageQuery.orderBy(tmpOrderBy, orderByState);
		}
		p.setContent(this.runtimeDao.query(pageQuery.prepare()));
		return p;
	}
	/**
	 * 查询全部记录
	 * @return
	 */
	public List<T> queryAll() {
		return runtimeDao.queryForAll();
	}
	
	/**
	 * 通过主键获取对象
	 * @param id
	 * @return
	 */
	public T queryForId(String id) {
		return runtimeDao.queryForId(id);
	}

	/**
	 * 保存对象
	 * @param T  不为null
	 * @return
	 */
	public T save(T T) {
		// Inserts only when no row with the same id exists, and returns the stored object in
		// either case.
		return runtimeDao.createIfNotExists(T);
	}

	/**
	 * 修改和保存
	 * @param T 
	 * @return
	 */
	public Dao.CreateOrUpdateStatus saveOrUpdate(T T) {
		return runtimeDao.createOrUpdate(T);
	}
	
	/**
	 * 批量插入
	 * @param T集合
	 * @return
	 */
	public Long BatchCreate(final List<T> list) {
		// All createOrUpdate calls run inside one ORMLite batch, and the returned value is the
		// elapsed time in milliseconds, not a row count.
		return runtimeDao.callBatchTasks(new Callable<Long>() {  
            public Long call() throws Exception {  
                long t = System.currentTimeMillis();  
                for (T T : list)  
                	runtimeDao.createOrUpdate(T);  
                return System.currentTimeMillis() - t;  
            }  
        });  
	}
 
	/**
	 * 修改对象
	 * @param T
	 * @return
	 */
	public int update(T T) {
		return runtimeDao.update(T);
	}

	/**
	 * 删除对象
	 * @param T
	 */
	public int delete(T T) {
		return runtimeDao.delete(T);
	}
	
	/**
	 * 按id进行删除
	 * @param id
	 * @return
	 */
	public int delete(String id) {
		return runtimeDao.deleteById(id);
	}
	
	/**
	 * 删除集合
	 * @param 要删除的集合
	 * @return
	 */
	public int delete(List<T> list) {
		return runtimeDao.delete(list);
	}
	
	/**
	 * 删除全部记录
	 * @return
	 */
	public int deleteAll(){
		// Loads every row first and then deletes that list, so the cost grows with the size of the
		// table.
		return runtimeDao.delete(this.queryAll());
	}
	/**
	 * 关闭
	 */
	protected void close(){
		// After this the dao is null, so any further call on this object throws.
		runtimeDao = null;
		if (helper != null) {
            helper.close();
            helper = null;
        }
	}
}
