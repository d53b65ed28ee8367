/*
 * Holds a remote clinical imaging report tied to an ExpertConsultation: situation, referral flag,
 * expert diagnosis and opinion, preparer and auditer, a set of ICD10 disease codes, write time, an
 * attached file as bytes with its name, and electronic diagnosis fields. addIcd10 and removeIcd10
 * edit the code set in place, and equality in sets and maps rests on the inherited id alone.
 */
package com.zenlevio.ivd.entity.reservation;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.DiseaseCode;
import com.zenlevio.ivd.entity.base.Person;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 远程临床影像报告
 * 
 *
 */
public class TeleClinicalReport extends BaseEntity{
    
	//报告单编码
	private String code; 
	private ExpertConsultation consultation;
	//临床情况
	private String situation;
	//是否转诊
	private String isRefer;
	
	private String diagnosis;//专家诊断
	private String opinion;//专家意见

	private Person preparer;
	private Person auditer;
	//ICD10
	private Set<DiseaseCode> icd10Set = new HashSet<DiseaseCode>();
	//填写时间
	private Date writeTime;
	//附件内容
	private byte[] adjunct;
	//附件文件名
	private String fileName;
	
	//远程影像诊断电子报告字段
	private String conclusion;
	private String finding;
	private String imageNo;
	private String part;

	/**
	 * No-argument constructor that sets nothing; icd10Set still starts empty from its field
	 * initializer.
	 */
	public TeleClinicalReport(){
		
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ExpertConsultation getConsultation() {
		return consultation;
	}

	public void setConsultation(ExpertConsultation consultation) {
		this.consultation = consultation;
	}
	
	public String getSituation() {
		return situation;
	}

	public void setSituation(String situation) {
		this.situation = situation;
	}

	public String getIsRefer() {
		return isRefer;
	}

	public void setIsRefer(String isRefer) {
		this.isRefer = isRefer;
	}

	
	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public Person getPreparer() {
		return preparer;
	}

	public void setPreparer(Person preparer) {
		this.preparer = preparer;
	}

	public Date getWriteTime() {
		return writeTime;
	}

	public void setWriteTime(Date writeTime) {
		this.writeTime = writeTime;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in the report.
	 */
	public byte[] getAdjunct() {
		return adjunct;
	}

	public void setAdjunct(byte[] adjunct) {
		this.adjunct = adjunct;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Set<DiseaseCode> getIcd10Set() {
		return icd10Set;
	}

	public void setIcd10Set(Set<DiseaseCode> icd10Set) {
		this.icd10Set = icd10Set;
	}
	/**
	 * Adds the code only when the set does not already contain it, judged by DiseaseCode's equals
	 * and hashCode.
	 */
	public void addIcd10(DiseaseCode obj){
		if(!icd10Set.contains(obj))
		icd10Set.add(obj);
	}
	/**
	 * Removes the code if present; an absent code leaves the set unchanged.
	 */
	public void removeIcd10(DiseaseCode obj){
		if(icd10Set.contains(obj))
		icd10Set.remove(obj);
	}

	public Person getAuditer() {
		return auditer;
	}

	public void setAuditer(Person auditer) {
		this.auditer = auditer;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getFinding() {
		return finding;
	}

	public void setFinding(String finding) {
		this.finding = finding;
	}

	public String getImageNo() {
		return imageNo;
	}

	public void setImageNo(String imageNo) {
		this.imageNo = imageNo;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	@Override
	public int hashCode() {
		// The hash comes from id alone; a null id gives 0, and two reports with the same id give
		// the same hash, matching equals.
		int hash = 0;
		hash += (id != null ? id.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// Reports without an id all compare equal to each other
		if (!(object instanceof TeleClinicalReport)) {
			return false;
		}
		TeleClinicalReport other = (TeleClinicalReport) object;
		// Reports differ when exactly one id is null or the ids are unequal; a null argument fails
		// the instanceof test above and returns false.
		if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints the class name and id, for example
		// com.zenlevio.ivd.entity.reservation.TeleClinicalReport[id=7], or [id=null] before an id
		// is set.
		return getClass().getName() + "[id=" + id + "]";
	}

	
}
