/*
 * Read-only data for one lesson: theme, introduction, expert, start time, duration, price and
 * three media addresses.
 */
package com.zenlevio.ivd.entity.course;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.Expert;

import java.util.Date;

/**
 * 课件（专家讲堂的一节课）
 */
public class CourseStylla extends BaseEntity {
	// 主题
	private String theme;
	// 简介
	private String info;
	private Expert expert;
	private Date beginDate;
	// 时长（分钟）
	private int duration;
	// 价格
	private String cost;
	// 列表图片、回放封面和回放视频的地址
	private String imageUrl;
	private String coverUrl;
	private String videoUrl;

	public String getTheme() {
		return theme;
	}

	public String getInfo() {
		return info;
	}

	public Expert getExpert() {
		return expert;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	/**
	 * Duration in minutes. Add it to beginDate for the end time, e.g. a 90-minute lesson starting
	 * at 09:00 ends at 10:30.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * The price is a string, so it is shown as given and never computed with here.
	 */
	public String getCost() {
		return cost;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

}
