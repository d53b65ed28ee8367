/*
 * Checks BaseAction's encodings against real bytes. A loopback HttpServer returns deflated JSON,
 * which the action must turn into SysCode rows or reject when the reply is cut short. setBin must
 * produce bzip2 that BZip2CompressorInputStream restores exactly. The action's gson field must
 * write dates to the minute and leave out ForeignCollection fields. The helpers bunzip and deflate
 * build or undo these encodings, so each test compares plain bytes or text.
 */
package com.lornenia.net.transitory.link.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.j256.ormlite.dao.ForeignCollection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.junit.Test;

/**
 * What BaseAction puts on the wire: the bzip2 "bin" part, and the dates and exclusions of its Gson.
 */
public class BaseActionTest {

	/**
	 * Reads the whole stream in 4096-byte chunks until read returns -1, so input that spans
	 * several bzip2 blocks comes back as one array.
	 */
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

	/** An action whose server on this machine answers every request with the given body. */
	private static BaseAction<SysCode> answeredWith(final byte[] body) throws IOException {
		// Port 0 lets the system pick a free port, and the URL reads it back through getAddress;
		// backlog 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The declared length matches the body, so a cut body reaches the client as a
				// complete but short reply, not as a broken connection.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		return new BaseAction<SysCode>(SysCode.class, "http://127.0.0.1:" + server.getAddress().getPort() + "/", "yyyy-MM-dd");
	}

	/**
	 * Produces zlib-wrapped deflate data of the UTF-8 text; close is what finishes the stream and
	 * writes its trailer into out.
	 */
	private static byte[] deflate(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(out);
		z.write(text.getBytes("UTF-8"));
		z.close();
		return out.toByteArray();
	}

	@Test(timeout = 10000)
	public void listRowsAreTheActionsTypeAndACutReplyFails() throws Exception {
		String rows = "[{\"id\":\"1\",\"name\":\"男\"},{\"id\":\"2\",\"name\":\"女\"}]";
		// The handler ignores the request, so the paging arguments change nothing here; row 0 is
		// the first JSON object decoded as SysCode.
		SysCode first = answeredWith(deflate(rows)).getBeanListByPageSize(1, 10, "id", true).get(0);
		assertEquals("男", first.getName());

		// Deflate output is deterministic, so both calls give the same length, and half of it (for
		// example 30 of 60 bytes) is an unfinished stream. sendRequest must then throw
		// ExecutionException with a DataFormatException cause.
		byte[] cut = Arrays.copyOf(deflate(rows), deflate(rows).length / 2);
		try {
			answeredWith(cut).sendRequest();
			fail("a cut reply was read");
		} catch (ExecutionException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof DataFormatException);
		}
	}

	@Test
	public void setBinStoresWhatTheServerBunzipsBackToTheContent() throws IOException {
		BaseAction<SysCode> action = new BaseAction<SysCode>(SysCode.class);
		// Larger than one 900 KB bzip2 block, so a missing trailer or a lost block would show.
		byte[] content = new byte[2 * 1024 * 1024];
		// Seed 7 makes the random, barely compressible content the same on every run.
		new Random(7).nextBytes(content);
		action.setBin(content);
		assertArrayEquals(content, bunzip(action.getBin()));

		// Empty input must still give a valid bzip2 stream that decodes to zero bytes; null is
		// passed through as null.
		action.setBin(new byte[0]);
		assertEquals(0, bunzip(action.getBin()).length);
		action.setBin(null);
		assertNull(action.getBin());
	}

	@Test
	public void datesTravelAsMinutesAndBadDatesReadAsNull() {
		BaseAction<SysCode> action = new BaseAction<SysCode>(SysCode.class);
		Calendar c = Calendar.getInstance();
		// clear zeroes seconds and milliseconds, and the wire form keeps only minutes, so the
		// parsed Date equals the original only because those parts are zero.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 14, 30);
		assertEquals("\"2024-03-05 14:30\"", action.gson.toJson(c.getTime()));
		assertEquals(c.getTime(), action.gson.fromJson("\"2024-03-05 14:30\"", Date.class));
		// A day-first string, an empty string and JSON null all read as null instead of throwing.
		assertNull(action.gson.fromJson("\"05/03/2024\"", Date.class));
		assertNull(action.gson.fromJson("\"\"", Date.class));
		assertNull(action.gson.fromJson("null", Date.class));
	}

	@Test
	public void foreignCollectionsStayOutOfTheJson() throws IOException {
		// A collection that fails if Gson ever walks it.
		ForeignCollection<?> children = (ForeignCollection<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ForeignCollection.class }, new InvocationHandler() {
					// Every call on the proxy, toString and iterator included, lands here, so even
					// touching the field fails the test.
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
		// Each exclusion rule, by name and by type, must keep the name and drop children.
		for (String json : new String[] { byName, byType }) {
			assertTrue(json, json.contains("\"name\":\"男\""));
			assertFalse(json, json.contains("children"));
		}
	}
}
