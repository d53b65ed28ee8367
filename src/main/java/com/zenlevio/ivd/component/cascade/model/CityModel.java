package com.zenlevio.ivd.component.cascade.model;

/**
 * A city of a province (or an item of a medical section).
 */
public class CityModel {
	/**
	 * From the XML name attribute; null when the attribute is missing.
	 */
	private String name;

	public CityModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
