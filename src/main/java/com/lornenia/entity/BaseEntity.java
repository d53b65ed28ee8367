/*
 * Common persistent fields for ORMLite entities: a string primary key, a lock-in timestamp and an
 * update mark that the database fills with the literal "none" when no value is given.
 */
package com.lornenia.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class BaseEntity implements Serializable{
	
	/**
	 * The key is supplied by callers, since id = true does not generate values.
	 */
	@DatabaseField(id = true)
	protected String id;

	@DatabaseField
	protected java.util.Date lockInTime;

	/**
	 * 最后的更新标记
	 */
	@DatabaseField(defaultValue = "none")
	protected String updateMark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public java.util.Date getLockInTime() {
		return lockInTime;
	}

	public void setLockInTime(java.util.Date lockInTime) {
		this.lockInTime = lockInTime;
	}

	public String getUpdateMark() {
		return updateMark;
	}

	public void setUpdateMark(String updateMark) {
		this.updateMark = updateMark;
	}

}
