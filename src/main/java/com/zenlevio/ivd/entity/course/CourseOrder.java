/*
 * Records a courseware purchase: the CourseStylla bought, the Person in the under field, the cost
 * and the payment time, exposed through plain getters and setters and marked Serializable.
 */
package com.zenlevio.ivd.entity.course;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.Person;

import java.io.Serializable;
import java.util.Date;

/**
 * 课件购买记录
 * 
 *
 */
public class CourseOrder extends BaseEntity implements Serializable {
	
	private CourseStylla courseStylla;
	private Person under;
	/**
	 * Cost is held as text, so any arithmetic needs the caller to parse it.
	 */
	private String cost;
	private Date payDate;

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public CourseStylla getCourseStylla() {
		return courseStylla;
	}
	public void setCourseStylla(CourseStylla courseStylla) {
		this.courseStylla = courseStylla;
	}
	public Person getUnder() {
		return under;
	}
	public void setUnder(Person under) {
		this.under = under;
	}
	public Date getPayDate() {
		return payDate;
	}
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
}
