/* Stand-in for the Yuntongxun IM cloud (not reachable from these machines): the /im/... calls the IM
 * SDK stand-in makes. It keeps in memory the tokens it issued, who is logged in, and the text
 * messages between users, each queued for its receiver until the receiver polls. */
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImService {

	private static final Gson GSON = new Gson();
	// userId -> the token getChatInfo issued last
	private static final Map<String, String> tokens = new HashMap<String, String>();
	// the logged-in users: userId -> nick name
	private static final Map<String, String> online = new HashMap<String, String>();
	private static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	// userId -> messages sent to it and not yet polled
	private static final Map<String, List<Map<String, Object>>> inboxes = new HashMap<String, List<Map<String, Object>>>();

	/**
	 * A new IM token for userId (the answer of SystemAction.getChatInfo); only it logs userId in.
	 */
	public static synchronized String issueToken(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(userId, token);
		return token;
	}

	public static synchronized boolean isOnline(String userId) {
		return online.containsKey(userId);
	}

	/**
	 * Every message sent so far, oldest first (msgId, from, to, nickName, text, userData, msgTime).
	 */
	public static synchronized List<Map<String, Object>> getMessages() {
		return new ArrayList<Map<String, Object>>(messages);
	}

	public static void register(HttpServer server) {
		synchronized (ImService.class) {
			tokens.clear();
			online.clear();
			messages.clear();
			inboxes.clear();
		}
		server.createContext("/im/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, Object> result;
				try {
					String path = exchange.getRequestURI().getPath().substring("/im/".length());
					result = answer(path, GSON.fromJson(read(exchange.getRequestBody()), Map.class));
				} catch (RuntimeException e) {
					result = code(400, String.valueOf(e));
				}
				byte[] body = GSON.toJson(result).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	private static synchronized Map<String, Object> answer(String path, Map<?, ?> req) {
		String userId = (String) req.get("userId");
		String token = (String) req.get("token");
		if ("login".equals(path)) {
			if (userId == null || token == null || !token.equals(tokens.get(userId))) {
				return code(401, "invalid token");
			}
			String nickName = (String) req.get("nickName");
			online.put(userId, nickName != null ? nickName : userId);
			return code(200, "login");
		}
		if ("state".equals(path)) {
			List<Map<String, Object>> states = new ArrayList<Map<String, Object>>();
			for (Object id : (List<?>) req.get("userIds")) {
				Map<String, Object> state = new HashMap<String, Object>();
				state.put("userId", id);
				state.put("online", online.containsKey(id));
				states.add(state);
			}
			Map<String, Object> result = code(200, "state");
			result.put("states", states);
			return result;
		}
		// The other calls are made by a logged-in user with its token.
		if (userId == null || !online.containsKey(userId) || !tokens.get(userId).equals(token)) {
			return code(401, "not logged in");
		}
		if ("logout".equals(path)) {
			online.remove(userId);
			return code(200, "logout");
		}
		if ("person".equals(path)) {
			online.put(userId, (String) req.get("nickName"));
			return code(200, "person");
		}
		if ("send".equals(path)) {
			Map<String, Object> msg = new HashMap<String, Object>();
			msg.put("msgId", req.get("msgId"));
			msg.put("from", userId);
			msg.put("to", req.get("to"));
			msg.put("nickName", online.get(userId));
			msg.put("text", req.get("text"));
			msg.put("userData", req.get("userData"));
			msg.put("msgTime", System.currentTimeMillis());
			messages.add(msg);
			inbox((String) req.get("to")).add(msg);
			return code(200, "send");
		}
		if ("poll".equals(path)) {
			List<Map<String, Object>> inbox = inbox(userId);
			Map<String, Object> result = code(200, "poll");
			result.put("messages", new ArrayList<Map<String, Object>>(inbox));
			inbox.clear();
			return result;
		}
		return code(404, "unknown call " + path);
	}

	private static List<Map<String, Object>> inbox(String userId) {
		List<Map<String, Object>> inbox = inboxes.get(userId);
		if (inbox == null) {
			inbox = new ArrayList<Map<String, Object>>();
			inboxes.put(userId, inbox);
		}
		return inbox;
	}

	private static Map<String, Object> code(int code, String message) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", code);
		result.put("message", message);
		return result;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
