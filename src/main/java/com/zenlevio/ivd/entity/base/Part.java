/*
 * ORMLite entity for table t_Part, describing one byte range of a downloaded file: begin and end
 * positions, a name, an ok/not completion mark and a many-to-one link to its BigFile. The foreign
 * link is auto-created on save and auto-refreshed on read. content is not a column and lives only
 * in memory.
 */
package com.zenlevio.ivd.entity.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lornenia.entity.BaseEntity;

/**
 * 流的部位，用于存储下载的文件部位、文件部位名称、起始点和结束点
 * 
 */
@DatabaseTable(tableName = "t_Part")
public class Part extends BaseEntity {
	@DatabaseField
	private String partName;// 名称
	/**
	 * PartDao identifies a part by bigFile plus beginPosition and endPosition together.
	 */
	@DatabaseField
	private long beginPosition;// 开始下载的位置
	@DatabaseField
	private long endPosition;// 结束位置
	/**
	 * PartDao's counts, paging and update match only the exact strings "ok" and "not".
	 */
	@DatabaseField
	private String mark;// 标记，ok和not标识各个部分的文件是否下载完毕
	/**
	 * foreignAutoCreate lets saving a Part also insert its BigFile when that object has not been
	 * created yet; foreignAutoRefresh loads the full BigFile whenever a Part is read.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private BigFile bigFile;// 多对一的部分文件
	private byte[] content;// 文件内容

	public BigFile getBigFile() {
		return bigFile;
	}

	public void setBigFile(BigFile bigFile) {
		this.bigFile = bigFile;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public long getBeginPosition() {
		return beginPosition;
	}

	public void setBeginPosition(long beginPosition) {
		this.beginPosition = beginPosition;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(long endPosition) {
		this.endPosition = endPosition;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
