/* Stand-in for the app's backend server (not part of this tree): the one action URL of
   config.properties speaking BaseAction's protocol, the web pages and file downloads, on localhost. */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	/** The port the registration portal pages use (GuaHaoWebActivity asks the server host for it). */
	static final int PORTAL_PORT = 8087;

	static Store store;
	private static HttpServer server;
	private static HttpServer portal;
	private static ExecutorService pool;

	/** A reply body: deflated text, raw bytes (images, pages) or bzip2 (downloads). */
	static class Reply {
		final byte[] body;
		final String type;

		Reply(byte[] body, String type) {
			this.body = body;
			this.type = type;
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
		System.out.println("Stand-in server listening on http://localhost:" + server.getAddress().getPort() + "/rms/action");
	}

	/** The port of the url in com/lornenia/config/config.properties. */
	public static int configuredPort() throws IOException {
		Properties p = new Properties();
		InputStream in = StubServer.class.getResourceAsStream("/com/lornenia/config/config.properties");
		if (in == null) {
			in = new java.io.FileInputStream("src/main/resources/com/lornenia/config/config.properties");
		}
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return URI.create(p.getProperty("url")).getPort();
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		store = new Store(new File(System.getProperty("stub.server.dir", "stubs/server/stub/server")));
		pool = Executors.newCachedThreadPool();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", HANDLER);
		ImService.register(server);
		server.setExecutor(pool);
		server.start();
		try {
			portal = HttpServer.create(new InetSocketAddress("localhost", PORTAL_PORT), 0);
			portal.createContext("/", HANDLER);
			portal.setExecutor(pool);
			portal.start();
		} catch (BindException e) {
			System.out.println("Stand-in server: port " + PORTAL_PORT + " busy, portal pages only on " + port);
			portal = null;
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (portal != null) {
			portal.stop(0);
			portal = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
	}

	/** Billing stand-in: only a test may mark an order (course order, registration, reservation, inquiry) paid. */
	public static void setPaid(String orderId) {
		Backend.setPaid(store, orderId);
	}

	private static final HttpHandler HANDLER = new HttpHandler() {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host");
				String path = ex.getRequestURI().getPath();
				Reply r;
				if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/action")) {
					r = action(ex, base);
				} else {
					r = Pages.serve(store, ex, path, query(ex.getRequestURI().getRawQuery()), base);
				}
				if (r == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.getResponseHeaders().set("Content-Type", r.type);
					ex.sendResponseHeaders(200, r.body.length == 0 ? -1 : r.body.length);
					OutputStream os = ex.getResponseBody();
					os.write(r.body);
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		}
	};

	// One call of BaseAction: form or multipart fields json, attached and bin.
	private static Reply action(HttpExchange ex, String base) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> fields = ct != null && ct.startsWith("multipart/") ? multipart(body, ct) : form(body);
		String attached = fields.get("attached") == null ? null : new String(fields.get("attached"), StandardCharsets.UTF_8);
		byte[] bin = fields.get("bin") == null ? null : bunzip2(fields.get("bin"));
		JsonObject req = JsonParser.parseString(new String(fields.get("json"), StandardCharsets.UTF_8)).getAsJsonObject();
		String module = req.get("module").getAsString();
		module = module.substring(module.lastIndexOf('.') + 1);
		String method = req.get("method").getAsString();
		JsonArray types = req.has("paramType") ? req.getAsJsonArray("paramType") : new JsonArray();
		JsonArray values = req.has("paramValue") ? req.getAsJsonArray("paramValue") : new JsonArray();
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < values.size(); i++) {
			JsonElement v = values.get(i);
			String t = i < types.size() ? types.get(i).getAsString() : "";
			String s = v.isJsonNull() ? null : v.getAsString();
			if ("bin".equals(t) && "bin".equals(s)) {
				args.add(bin);
			} else if ("attached".equals(s)) {
				args.add(attached);
			} else {
				args.add(s);
			}
		}
		Object result = Backend.call(store, module + "." + method, args, attached, base);
		if (result instanceof Reply) {
			return (Reply) result;
		}
		if (result == null) {
			System.out.println("Stand-in server: no call " + module + "." + method);
			result = "NONE";
		}
		String text = result.toString().replace("@base", base);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(out);
		z.write(text.getBytes(StandardCharsets.UTF_8));
		z.close();
		return new Reply(out.toByteArray(), "application/octet-stream");
	}

	static Reply bzip2(byte[] b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BZip2CompressorOutputStream z = new BZip2CompressorOutputStream(out);
		z.write(b);
		z.close();
		return new Reply(out.toByteArray(), "application/octet-stream");
	}

	private static byte[] bunzip2(byte[] b) throws IOException {
		return readAll(new BZip2CompressorInputStream(new ByteArrayInputStream(b)));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Map<String, byte[]> form(byte[] body) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		for (Map.Entry<String, String> e : query(new String(body, StandardCharsets.ISO_8859_1)).entrySet()) {
			m.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
		}
		return m;
	}

	// multipart/form-data: each part's name from its Content-Disposition, its bytes as sent.
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (pos >= 0) {
			int headStart = pos + delim.length;
			if (headStart + 1 >= body.length || (body[headStart - 1] == '-' && body[headStart - 2] == '-')) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delim, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int ni = head.indexOf("name=\"");
			String name = head.substring(ni + 6, head.indexOf('"', ni + 6));
			byte[] part = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, part, 0, part.length);
			m.put(name, part);
			pos = next + 2;
		}
		return m;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
