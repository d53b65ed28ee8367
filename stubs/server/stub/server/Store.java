/* Stand-in for the backend's database: an in-memory store seeded from seed.json beside this file,
   with the image and file bytes from files/ and what the app uploads. */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

	static final String DATE = "yyyy-MM-dd HH:mm";
	private static final Pattern NOW = Pattern.compile("@now([+-]\\d+)([mhd])(:ss|:day)?");

	private final File dir;
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** Uploaded bytes: person photos, assembled big files, parts. */
	final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
	/** Orders paid: empty at the start, filled only by a test's own StubServer.setPaid. */
	final Set<String> paid = new HashSet<String>();
	final Map<String, String> authCodes = new HashMap<String, String>();

	public Store(File dir) throws IOException {
		this.dir = dir;
		String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getKey().startsWith("_")) {
				continue;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement row : e.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject());
			}
			tables.put(e.getKey(), rows);
		}
		for (List<JsonObject> rows : tables.values()) {
			for (JsonObject row : rows) {
				resolve(row);
			}
		}
		for (JsonObject f : list("bigFiles")) {
			byte[] b = file(str(f, "_file"));
			blobs.put(f.get("id").getAsString(), b);
			f.addProperty("fileSize", b.length);
			f.addProperty("transmitSize", b.length);
			f.addProperty("md5", md5(b));
			f.addProperty("packageCount", 1);
			f.addProperty("transmitCount", 1);
		}
	}

	// Replaces "#kind/id" with a copy of that row and "@now+Nd" with a date, in place.
	private JsonElement resolve(JsonElement v) {
		if (v.isJsonObject()) {
			JsonObject o = v.getAsJsonObject();
			for (String k : new ArrayList<String>(o.keySet())) {
				o.add(k, resolve(o.get(k)));
			}
		} else if (v.isJsonArray()) {
			JsonArray a = v.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolve(a.get(i)));
			}
		} else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
			String s = v.getAsString();
			if (s.startsWith("#")) {
				String[] p = s.substring(1).split("/", 2);
				return resolve(find(p[0], p[1]).deepCopy());
			}
			Matcher m = NOW.matcher(s);
			if (m.matches()) {
				long n = Long.parseLong(m.group(1));
				long unit = "m".equals(m.group(2)) ? 60000L : "h".equals(m.group(2)) ? 3600000L : 86400000L;
				Date d = new Date(System.currentTimeMillis() + n * unit);
				return new JsonPrimitive(m.group(3) == null ? date(d) : new SimpleDateFormat(":day".equals(m.group(3)) ? "yyyy-MM-dd" : DATE + ":ss").format(d));
			}
		}
		return v;
	}

	public synchronized List<JsonObject> list(String kind) {
		List<JsonObject> rows = tables.get(kind);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(kind, rows);
		}
		return rows;
	}

	public synchronized JsonObject find(String kind, String id) {
		if (id == null) {
			return null;
		}
		for (JsonObject o : list(kind)) {
			if (id.equals(str(o, "id"))) {
				return o;
			}
		}
		return null;
	}

	/** Adds the row, or replaces the row with the same id; gives it an id when it has none. */
	public synchronized JsonObject save(String kind, JsonObject o) {
		String id = str(o, "id");
		if (id == null || id.isEmpty()) {
			o.addProperty("id", UUID.randomUUID().toString());
		} else {
			JsonObject old = find(kind, id);
			if (old != null) {
				list(kind).set(list(kind).indexOf(old), o);
				return o;
			}
		}
		list(kind).add(o);
		return o;
	}

	public synchronized boolean remove(String kind, String id) {
		return list(kind).remove(find(kind, id));
	}

	public byte[] file(String name) {
		try {
			return name == null ? null : Files.readAllBytes(new File(new File(dir, "files"), name).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** A copy of the value without the server's own keys (those starting with '_'). */
	public static JsonElement out(JsonElement v) {
		if (v == null || v.isJsonNull()) {
			return v;
		}
		if (v.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
				if (!e.getKey().startsWith("_")) {
					o.add(e.getKey(), out(e.getValue()));
				}
			}
			return o;
		}
		if (v.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement e : v.getAsJsonArray()) {
				a.add(out(e));
			}
			return a;
		}
		return v;
	}

	/** The PageBean JSON (content, pageNum, currentPage, pageSize, resultSize, start, end) of one page. */
	public static JsonObject page(List<? extends JsonElement> rows, int currentPage, int pageSize) {
		int size = rows.size();
		int pageNum = (size + pageSize - 1) / pageSize;
		int start = Math.max(0, (Math.max(currentPage, 1) - 1) * pageSize);
		JsonArray content = new JsonArray();
		for (int i = start; i < Math.min(size, start + pageSize); i++) {
			content.add(out(rows.get(i)));
		}
		JsonObject p = new JsonObject();
		p.add("content", content);
		p.addProperty("pageNum", pageNum);
		p.addProperty("currentPage", currentPage);
		p.addProperty("pageSize", pageSize);
		p.addProperty("resultSize", size);
		p.addProperty("start", start);
		p.addProperty("end", Math.min(size, start + pageSize) - 1);
		return p;
	}

	/** Sorts rows newest first by a date field. */
	public static void newestFirst(List<JsonObject> rows, final String field) {
		Collections.sort(rows, new java.util.Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				String x = str(a, field) == null ? "" : str(a, field);
				String y = str(b, field) == null ? "" : str(b, field);
				return y.compareTo(x);
			}
		});
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	/** The id of a nested object, e.g. idOf(row, "patient"). */
	public static String idOf(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "id") : null;
	}

	public static String date(Date d) {
		return new SimpleDateFormat(DATE).format(d);
	}

	public static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
