/*
 * Records one file moved in blocks: its content hash, name, sizes, block counts, state, owner and
 * module. ORMLite maps every @DatabaseField to a column of t_BigFile. The three display fields
 * after them are not columns and are filled by callers.
 */
package com.zenlevio.ivd.entity.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lornenia.entity.BaseEntity;

import java.util.Date;

/**
 * 大文件：分块上传、下载的文件信息，下载进度存于本地t_BigFile
 */
@DatabaseTable(tableName = "t_BigFile")
public class BigFile extends BaseEntity {
	@DatabaseField
	private String md5;// 文件内容的MD5
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String extName;// 扩展名，小写
	@DatabaseField
	private String savePath;// 本地保存路径
	/**
	 * Block size and fileSize are stored as given and are not checked against packageCount here.
	 */
	@DatabaseField
	private int blockSize;// 分块大小
	@DatabaseField
	private long fileSize;
	/**
	 * Compare this with fileSize, and transmitCount with packageCount, to measure progress in
	 * bytes or in blocks.
	 */
	@DatabaseField
	private long transmitSize;// 已传输大小
	@DatabaseField
	private int packageCount;// 总包数
	@DatabaseField
	private int transmitCount;// 已传输包数
	/**
	 * Stored as free text, so callers compare it as a string against the values listed.
	 */
	@DatabaseField
	private String state;// wait、success、fail
	@DatabaseField
	private String personId;// 上传人
	@DatabaseField
	private String holdId;// 持有者id
	@DatabaseField
	private String module;// 业务简写名称
	/**
	 * ORMLite fills this column by reflection when it loads a row, so a getter alone is enough to
	 * read the stored value.
	 */
	@DatabaseField
	private Date uploadTime;
	/**
	 * Display-only, not columns.
	 */
	private String fileSizeShow;
	/**
	 * Like fileSizeShow, this has no annotation, so ORMLite neither stores nor loads it.
	 */
	private String transmitSizeShow;
	/**
	 * Display value, kept out of the table like the two fields above.
	 */
	private int progress;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getTransmitSize() {
		return transmitSize;
	}

	public void setTransmitSize(long transmitSize) {
		this.transmitSize = transmitSize;
	}

	public int getPackageCount() {
		return packageCount;
	}

	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	public int getTransmitCount() {
		return transmitCount;
	}

	public void setTransmitCount(int transmitCount) {
		this.transmitCount = transmitCount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getHoldId() {
		return holdId;
	}

	public void setHoldId(String holdId) {
		this.holdId = holdId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	public String getFileSizeShow() {
		return fileSizeShow;
	}

	public void setFileSizeShow(String fileSizeShow) {
		this.fileSizeShow = fileSizeShow;
	}

	public String getTransmitSizeShow() {
		return transmitSizeShow;
	}

	public void setTransmitSizeShow(String transmitSizeShow) {
		this.transmitSizeShow = transmitSizeShow;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
