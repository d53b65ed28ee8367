/*
 * Plain holder for a recipient's name and phone, province, city, county, street detail and the
 * owning Person. The owning Person can be set but not read here.
 */
package com.zenlevio.ivd.entity.base;

import com.lornenia.entity.BaseEntity;

/**
 * @ClassName:Address
 * @Description:收件地址
 */
public class Address extends BaseEntity {

	// 收件人
	private String name;
	// 电话
	private String mobile;
	/**
	 * Province, city and county are kept as separate strings, and detailAddress holds only the
	 * part below them.
	 */
	private String province;
	private String city;
	private String county;
	// 详细地址
	private String detailAddress;
	// 所属用户
	private Person person;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

}
