/*
 * Extends the TeleConsultation record with the details of a reservation: service type, address,
 * assigned site, system-set and expected dates, several separate cost fields held as strings, a
 * set of ImageReport entries and a present field. Nothing here sums or validates the cost parts;
 * they are stored and returned as given.
 */
package com.zenlevio.ivd.entity.reservation;

import com.zenlevio.ivd.entity.base.Address;
import com.zenlevio.ivd.entity.base.Organ;

import java.util.HashSet;
import java.util.Set;

public class Reservation extends TeleConsultation {
	// 服务类型
	private String reserType;
	/**
	 * Address for the medical visit, kept apart from medicalSite, which is an Organ.
	 */
	private Address medicalAdd;
	// 就诊院点
	private Organ medicalSite;
	// 系统指定院点服务日期
	private String appointDate;
	// 期望就诊时间
	private String expectDate;
	// 预约费用
	private String appoinCost;
	// 服务费用
	private String serveCost;
	// 基本操作费用
	private String baseCost;
	// 专家服务费用
	private String expertCost;
	// 车费
	private String rideCost;
	/**
	 * Starts as an empty HashSet so a new reservation can take image reports without a null check;
	 * membership follows ImageReport's equals and hashCode.
	 */
	private Set<ImageReport> imageSet = new HashSet<ImageReport>();
	private String present;

	public String getReserType() {
		return reserType;
	}
	public void setReserType(String reserType) {
		this.reserType = reserType;
	}

	public Address getMedicalAdd() {
		return medicalAdd;
	}
	public void setMedicalAdd(Address medicalAdd) {
		this.medicalAdd = medicalAdd;
	}


	public Organ getMedicalSite() {
		return medicalSite;
	}
	public void setMedicalSite(Organ medicalSite) {
		this.medicalSite = medicalSite;
	}
	public String getAppointDate() {
		return appointDate;
	}
	public void setAppointDate(String appointDate) {
		this.appointDate = appointDate;
	}
	public String getExpectDate() {
		return expectDate;
	}
	public void setExpectDate(String expectDate) {
		this.expectDate = expectDate;
	}
	public String getAppoinCost() {
		return appoinCost;
	}
	public void setAppoinCost(String appoinCost) {
		this.appoinCost = appoinCost;
	}
	public String getServeCost() {
		return serveCost;
	}
	public void setServeCost(String serveCost) {
		this.serveCost = serveCost;
	}
	public String getBaseCost() {
		return baseCost;
	}
	public void setBaseCost(String baseCost) {
		this.baseCost = baseCost;
	}

	public String getExpertCost() {
		return expertCost;
	}
	public void setExpertCost(String expertCost) {
		this.expertCost = expertCost;
	}
	public String getRideCost() {
		return rideCost;
	}
	public void setRideCost(String rideCost) {
		this.rideCost = rideCost;
	}

	/**
	 * Returns the live set, so callers that add or remove reports change this reservation
	 * directly.
	 */
	public Set<ImageReport> getImageSet() {
		return imageSet;
	}
	/**
	 * Replaces the set reference outright; passing null makes getImageSet return null afterwards.
	 */
	public void setImageSet(Set<ImageReport> imageSet) {
		this.imageSet = imageSet;
	}

	public String getPresent() {
		return present;
	}
	public void setPresent(String present) {
		this.present = present;
	}

}
