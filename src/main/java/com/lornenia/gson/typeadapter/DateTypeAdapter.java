/*
 * Converts java.util.Date to and from JSON strings in the minute-precision pattern yyyy-MM-dd
 * HH:mm, for registration with a Gson builder. Seconds and milliseconds are dropped when writing,
 * so a serialize-then-deserialize round trip truncates the time to the minute.
 */
package com.lornenia.gson.typeadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTypeAdapter implements JsonSerializer<Date>,
		JsonDeserializer<Date> {

	/*
	 * deserialize这个方法在json解析成javabean的时候使用
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.
	 * JsonElement, java.lang.reflect.Type,
	 * com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public Date deserialize(JsonElement element, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		Date date = null;
		// A fresh formatter per call keeps the method usable from several threads, since
		// SimpleDateFormat is not thread-safe.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// An empty string yields null instead of a parse error.
		if (element != null && !"".equals(element.getAsString())) {
			try {
				date = df.parse(element.getAsString());
			} catch (ParseException e) {
				// Text that does not match the pattern is logged and becomes null, so the bean
				// field is left null rather than the whole JSON parse failing.
				e.printStackTrace();
				date = null;
			}
		}
		return date;
	}

	/*
	 * serialize这个方法在javabean解析成json的时候使用
	 * 
	 * (non-Javadoc)
	 * 
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object,
	 * java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(Date date, Type type,
			JsonSerializationContext context) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		JsonElement element = null;
		// A null date gives a null element rather than a formatted string.
		if (date != null) {
			String dateFormatAs = format.format(date);
			element = new JsonPrimitive(dateFormatAs);
		}
		return element;
	}

}
