/*
 * Holds one download thread's progress for an update package. It is keyed by url and thread id and
 * stored by ORMLite in table thread_info.
 */
package com.zenlevio.ivd.entity.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lornenia.entity.BaseEntity;

/**
 * 更新包下载线程的进度
 */
@DatabaseTable(tableName = "thread_info")
public class ThreadInfo extends BaseEntity {
	@DatabaseField
	private String url;// 下载地址
	@DatabaseField
	private int threadId;
	@DatabaseField
	private int finished;// 已完成的字节数
}
