/*
 * Common person data for subclasses. Name, birthday, ID card and phone are plain ORMLite columns.
 * Sex, duty, qualification and organ are foreign references, and the photo is held in memory only.
 */
package com.zenlevio.ivd.entity.base;

import com.j256.ormlite.field.DatabaseField;
import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.util.Date;

/**
 * @ClassName:Person
 * @Description:人员实体类，专家和患者的父类
 */
public class Person extends BaseEntity {

	// 姓名
	@DatabaseField
	private String name;
	// 性别
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SysCode sex;
	// 出生日期
	@DatabaseField
	private Date birthday;
	// 身份证号
	@DatabaseField
	private String cardId;
	// 手机号
	@DatabaseField
	private String mobile;
	// 职务
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SysCode duty;
	// 职称
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SysCode qualification;
	// 所属机构
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Organ organ;
	// 头像文件
	protected byte[] photoFile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Because of foreignAutoRefresh, ORMLite loads the referenced SysCode row when a Person is
	 * read, so this returns a filled object and not only its id.
	 */
	public SysCode getSex() {
		return sex;
	}

	public void setSex(SysCode sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public SysCode getDuty() {
		return duty;
	}

	public SysCode getQualification() {
		return qualification;
	}

	public Organ getOrgan() {
		return organ;
	}

	public byte[] getPhotoFile() {
		return photoFile;
	}

	public void setPhotoFile(byte[] photoFile) {
		this.photoFile = photoFile;
	}

}
