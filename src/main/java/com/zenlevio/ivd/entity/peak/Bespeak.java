/*
 * Holds one appointment booking: the booking person, organ, expert, patient and disease code, plus
 * scheduling, cooperation and payment fields kept as strings. Two extra getters turn the raw pay
 * and order status codes into display text by looking them up in tables held by Constants, so the
 * entity carries only codes and the shared tables decide their labels.
 */
package com.zenlevio.ivd.entity.peak;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.android.Constants;
import com.zenlevio.ivd.entity.base.DiseaseCode;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Organ;
import com.zenlevio.ivd.entity.base.Patient;
import com.zenlevio.ivd.entity.base.Person;

public class Bespeak extends BaseEntity{
	private Person person;//预约人  阅片人
	private Organ organ;//预约机构
	private Expert expert;//预约专家
	private Patient patient;//患者
	private DiseaseCode diseaseCode;
	private String verDate;//校验时间
	private String clinicDuration;//临床时长
	private String outType;//外出类型
	private String conType;//合作方式
	private String payType;//支付方式
	/**
	 * Cost is stored as text, so totals or comparisons need the caller to parse it first.
	 */
	private String cost;//费用
	private String payStatu;//支付状态
	/**
	 * Raw order status code; it is the lookup key used by getOrderStatuText.
	 */
	private String orderStatu;
	private String orderNumber;
	private String hospitalNumber;
	/**
	 * Booking time is kept as text, like verDate.
	 */
	private String orderDate;//预约时间


	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Organ getOrgan() {
		return organ;
	}

	public void setOrgan(Organ organ) {
		this.organ = organ;
	}

	public Expert getExpert() {
		return expert;
	}

	public void setExpert(Expert expert) {
		this.expert = expert;
	}


	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public DiseaseCode getDiseaseCode() {
		return diseaseCode;
	}

	public void setDiseaseCode(DiseaseCode diseaseCode) {
		this.diseaseCode = diseaseCode;
	}

	public String getVerDate() {
		return verDate;
	}

	public void setVerDate(String verDate) {
		this.verDate = verDate;
	}

	public String getClinicDuration() {
		return clinicDuration;
	}

	public void setClinicDuration(String clinicDuration) {
		this.clinicDuration = clinicDuration;
	}

	public String getOutType() {
		return outType;
	}

	public void setOutType(String outType) {
		this.outType = outType;
	}

	public String getConType() {
		return conType;
	}

	public void setConType(String conType) {
		this.conType = conType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getPayStatu() {
		return payStatu;
	}

	/**
	 * Uses payStatu as the key into Constants.payStatusText and returns whatever that table holds
	 * for it, so a new status code needs a matching entry there to get a label.
	 */
	public String getPayStatuText(){
		String payStatusTextS = Constants.payStatusText.get(payStatu);
		return payStatusTextS;
	}

	public void setPayStatu(String payStatu) {
		this.payStatu = payStatu;
	}

	public String getOrderStatu() {
		return orderStatu;
	}

	/**
	 * Same lookup as getPayStatuText, but keyed by orderStatu into Constants.orderStatusText, so
	 * order and pay statuses use separate tables even when their codes look alike.
	 */
	public String getOrderStatuText(){
		String payStatusTextS = Constants.orderStatusText.get(orderStatu);
		return payStatusTextS;
	}

	public void setOrderStatu(String orderStatu) {
		this.orderStatu = orderStatu;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getHospitalNumber() {
		return hospitalNumber;
	}

	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
}
