package com.zenlevio.ivd.component.cascade.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province and its cities (or a medical section and its items).
 */
public class ProvinceModel {
	private String name;
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The live list, not a copy; the parser adds cities through it.
	 */
	public List<CityModel> getCityList() {
		return cityList;
	}
}
