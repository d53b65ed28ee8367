/*
 * Holds one courseware comment: who wrote it, which CourseStylla it belongs to, its text and its
 * date, with plain accessors and the Serializable and Parcelable markers.
 */
package com.zenlevio.ivd.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.Person;

import java.io.Serializable;

/**
 * 课件评论
 * 
 *
 */
public class CourseDiscuss extends BaseEntity implements Serializable, Parcelable {
	private Person discussant;
	private CourseStylla courseStylla;
	private String content;
	/**
	 * The comment date is kept as text; nothing here parses or checks its format.
	 */
	private String discussDate;

	
	public Person getDiscussant() {
		return discussant;
	}
	public void setDiscussant(Person discussant) {
		this.discussant = discussant;
	}
	public CourseStylla getCourseStylla() {
		return courseStylla;
	}
	public void setCourseStylla(CourseStylla courseStylla) {
		this.courseStylla = courseStylla;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDiscussDate() {
		return discussDate;
	}
	public void setDiscussDate(String discussDate) {
		this.discussDate = discussDate;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
