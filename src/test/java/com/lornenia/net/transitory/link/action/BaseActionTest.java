package com.lornenia.net.transitory.link.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.ForeignCollection;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.junit.Test;

/**
 * What BaseAction puts on the wire: the bzip2 "bin" part, and the dates and exclusions of its Gson.
 */
public class BaseActionTest {

	private static byte[] bunzip(byte[] in) throws IOException {
		BZip2CompressorInputStream bz = new BZip2CompressorInputStream(new ByteArrayInputStream(in));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = bz.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		bz.close();
		return out.toByteArray();
	}

	@Test
	public void setBinStoresWhatTheServerBunzipsBackToTheContent() throws IOException {
		BaseAction<SysCode> action = new BaseAction<SysCode>(SysCode.class);
		// Larger than one 900 KB bzip2 block, so a missing trailer or a lost block would show.
		byte[] content = new byte[2 * 1024 * 1024];
		new Random(7).nextBytes(content);
		action.setBin(content);
		assertArrayEquals(content, bunzip(action.getBin()));

		action.setBin(new byte[0]);
		assertEquals(0, bunzip(action.getBin()).length);
		action.setBin(null);
		assertNull(action.getBin());
	}

	@Test
	public void datesTravelAsMinutesAndBadDatesReadAsNull() {
		BaseAction<SysCode> action = new BaseAction<SysCode>(SysCode.class);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 14, 30);
		assertEquals("\"2024-03-05 14:30\"", action.gson.toJson(c.getTime()));
		assertEquals(c.getTime(), action.gson.fromJson("\"2024-03-05 14:30\"", Date.class));
		assertNull(action.gson.fromJson("\"05/03/2024\"", Date.class));
		assertNull(action.gson.fromJson("\"\"", Date.class));
		assertNull(action.gson.fromJson("null", Date.class));
	}

	@Test
	public void foreignCollectionsStayOutOfTheJson() throws IOException {
		// A collection that fails if Gson ever walks it.
		ForeignCollection<?> children = (ForeignCollection<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ForeignCollection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						throw new AssertionError("serialized " + method.getName());
					}
				});
		SysCode code = new SysCode("1");
		code.setName("男");
		code.setChildren((ForeignCollection<SysCode>) children);

		// By field name (the default constructor) and by field type (the url constructor).
		String byName = new BaseAction<SysCode>(SysCode.class).gson.toJson(code);
		String byType = new BaseAction<SysCode>(SysCode.class, "http://localhost/", "yyyy-MM-dd").gson.toJson(code);
		for (String json : new String[] { byName, byType }) {
			assertTrue(json, json.contains("\"name\":\"男\""));
			assertFalse(json, json.contains("children"));
		}
	}
}
