/*
 * Read-only institution data: name, path name, address, introduction and coordinates. The one
 * exception is distance, which has a setter so client code can fill it in.
 */
package com.zenlevio.ivd.entity.base;

import com.lornenia.entity.BaseEntity;

/**
 * @ClassName:Organ
 * @Description:机构（医院、院点）
 */
public class Organ extends BaseEntity {

	// 名称
	private String name;
	// 含上级机构的路径名，以"/"分隔
	private String routeName;
	// 地址
	private String addr;
	// 简介
	private String intro;
	// 经纬度，未标注时为0
	private double latitude;
	/**
	 * Paired with latitude. When both are 0 the position was never marked, so a distance computed
	 * from them is meaningless.
	 */
	private double longitude;
	// 与当前位置的距离（米），客户端计算
	private int distance;

	public String getName() {
		return name;
	}

	public String getRouteName() {
		return routeName;
	}

	public String getAddr() {
		return addr;
	}

	public String getIntro() {
		return intro;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

}
