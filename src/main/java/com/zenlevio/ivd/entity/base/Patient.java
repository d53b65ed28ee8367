/*
 * ORMLite entity for t_Patient, extending Person with insurance card, age, occupation, history and
 * workplace columns. Permanent type, blood type and marital status are foreign SysCode rows, and
 * recorder is a foreign Person; each is refreshed automatically on read. getAge is the only
 * accessor with logic: an age stored as an empty string is replaced by a year difference from the
 * Person birthday. defReser is not persisted.
 */
package com.zenlevio.ivd.entity.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.util.Date;

/**
 * @ClassName:Patient
 * @Description:患者实体类
 */
@DatabaseTable(tableName = "t_Patient")
public class Patient extends Person {
	// 医保卡号
	@DatabaseField
	private String medicalCardId;
	// 年龄
	@DatabaseField
	private String age;
	// 常住类型
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SysCode permanentType;
	// 血型
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SysCode bloodType;
	// 婚姻状况
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private SysCode maritalStatus;
	// 职业
	@DatabaseField
	private String profession;
	// 药物过敏史
	@DatabaseField
	private String drugAllergy;
	// 暴露史
	@DatabaseField
	private String exposure;
	// 家族史
	@DatabaseField
	private String family;
	// 遗传史
	@DatabaseField
	private String genetic;
	// 残疾情况
	@DatabaseField
	private String deformity;
	// 工作单位
	@DatabaseField
	private String workUnit;
	// 记录者
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Person recorder;
	// 默认传值预留
	private String defReser;

	public String getMedicalCardId() {
		return medicalCardId;
	}

	public void setMedicalCardId(String medicalCardId) {
		this.medicalCardId = medicalCardId;
	}

	/**
	 * Only the empty string triggers the fallback; a null age is returned as null, and any other
	 * text is returned as stored.
	 */
	public String getAge() {
		String ageText = "";
		if ("".equals(this.age)) {
			// 未填写年龄时按出生年份计算，无法计算时为0
			int years = 0;
			try {
				// Date.getYear counts years since 1900, so this is a plain calendar-year
				// difference: a birthday late in one year read early in the next gives 1. Any
				// exception here, such as from a missing birthday, is swallowed and leaves 0.
				years = new Date().getYear() - this.getBirthday().getYear();
			} catch (Exception e) {
			}
			// Concatenation yields the digits as text, e.g. "0" when the birthday could not be
			// used.
			ageText = "" + years;
		} else {
			ageText = this.age;
		}
		return ageText;
	}

	/**
	 * Passing "" makes getAge derive the age from the birthday instead of returning stored text.
	 */
	public void setAge(String age) {
		this.age = age;
	}

	public SysCode getPermanentType() {
		return permanentType;
	}

	public void setPermanentType(SysCode permanentType) {
		this.permanentType = permanentType;
	}

	/**
	 * bloodType and the other SysCode fields hold full code rows refreshed on read, not raw code
	 * strings.
	 */
	public SysCode getBloodType() {
		return bloodType;
	}

	public void setBloodType(SysCode bloodType) {
		this.bloodType = bloodType;
	}

	public SysCode getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(SysCode maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getDrugAllergy() {
		return drugAllergy;
	}

	public void setDrugAllergy(String drugAllergy) {
		this.drugAllergy = drugAllergy;
	}

	public String getExposure() {
		return exposure;
	}

	public void setExposure(String exposure) {
		this.exposure = exposure;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getGenetic() {
		return genetic;
	}

	public void setGenetic(String genetic) {
		this.genetic = genetic;
	}

	public String getDeformity() {
		return deformity;
	}

	public void setDeformity(String deformity) {
		this.deformity = deformity;
	}

	public String getWorkUnit() {
		return workUnit;
	}

	public void setWorkUnit(String workUnit) {
		this.workUnit = workUnit;
	}

	/**
	 * recorder is a foreign Person, refreshed automatically whenever a Patient is loaded.
	 */
	public Person getRecorder() {
		return recorder;
	}

	public void setRecorder(Person recorder) {
		this.recorder = recorder;
	}

	public String getDefReser() {
		return defReser;
	}

	public void setDefReser(String defReser) {
		this.defReser = defReser;
	}
}
