/*
 * Gson exclusion strategy that skips fields by exact name or classes by fully qualified name; each
 * constructor fills only one of the two arrays, so an instance filters either fields or classes
 * and the other check returns false.
 */
package com.lornenia.gson.exclusionstrategy;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 自定义实体字段排除策略
 * 
 */
public class JsonKit implements ExclusionStrategy {

	// 字段名
	String[] fieldNameArray;

	public JsonKit(String[] fields) {

		fieldNameArray = fields;

	}

	// 类型
	Class<?>[] typeArray;

	public JsonKit(Class<?>[] clazzArray) {
		typeArray = clazzArray;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		boolean result = false;
		if (typeArray != null) {
			for (Class<?> c : typeArray) {
				// Matching by name rather than by Class object does not match subclasses.
				if (c.getName().equals(clazz.getName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes attributes) {
		boolean result = false;
		if (fieldNameArray != null) {
			for (String key : fieldNameArray) {
				if (key.equals(attributes.getName())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
