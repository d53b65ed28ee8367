/*
 * ORMLite entity for table t_Expert, extending Person with job, signature, skill, duty,
 * out-of-hospital flag and work badge columns. Only fields annotated @DatabaseField are stored.
 * allowance, conCount, valuation, satisfaction and signFile are kept in memory only and are not
 * filled when rows are read. Otherwise the class is getters and setters with no checks.
 */
package com.zenlevio.ivd.entity.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @ClassName:Expert
 * @Description:专家实体类
 */
@DatabaseTable(tableName = "t_Expert")
public class Expert extends Person {

	// 专家职务
	@DatabaseField
	private String type;
	// 专家签名
	@DatabaseField
	private String signed;
	// 专业技术职
	@DatabaseField
	private String professionalSkill;
	// 工作职责描述
	@DatabaseField
	private String dutyDescribe;
	// 是否院外专家
	@DatabaseField
	private String outFlag;
	// 补贴金额
	private String allowance;
	// 参会次数
	private String conCount;
	// 工作证号
	@DatabaseField
	private String serialNumber;
	// 评价值
	private Float valuation;
	// 满意值
	private Float satisfaction;
	// 签名文件
	protected byte[] signFile;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSigned() {
		return signed;
	}

	public void setSigned(String signed) {
		this.signed = signed;
	}

	public String getProfessionalSkill() {
		return professionalSkill;
	}

	public void setProfessionalSkill(String professionalSkill) {
		this.professionalSkill = professionalSkill;
	}

	public String getDutyDescribe() {
		return dutyDescribe;
	}

	public void setDutyDescribe(String dutyDescribe) {
		this.dutyDescribe = dutyDescribe;
	}

	public String getOutFlag() {
		return outFlag;
	}

	public void setOutFlag(String outFlag) {
		this.outFlag = outFlag;
	}

	/**
	 * allowance is not a column, so its value exists only while this object is alive.
	 */
	public String getAllowance() {
		return allowance;
	}

	public void setAllowance(String allowance) {
		this.allowance = allowance;
	}

	/**
	 * conCount is held as a String and is not persisted.
	 */
	public String getConCount() {
		return conCount;
	}

	public void setConCount(String conCount) {
		this.conCount = conCount;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * valuation and satisfaction are boxed Floats, so they are null until set and are never loaded
	 * from the table.
	 */
	public Float getValuation() {
		return valuation;
	}

	public void setValuation(Float valuation) {
		this.valuation = valuation;
	}

	public Float getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(Float satisfaction) {
		this.satisfaction = satisfaction;
	}

	/**
	 * Returns the stored array itself, so a caller who changes it changes this object's signature
	 * bytes.
	 */
	public byte[] getSignFile() {
		return signFile;
	}

	/**
	 * Keeps the caller's array reference without copying it.
	 */
	public void setSignFile(byte[] signFile) {
		this.signFile = signFile;
	}

}
