/* Stand-in for the Yuntongxun IM SDK's device (the SDK is not served to these machines): logs in to
 * the IM part of the stand-in server (/im/... on the host of config.properties' url), polls it for
 * incoming messages on a background thread and hands them to the receive listener on the main looper. */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.lornenia.config.AppConfig;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ECDevice {

	public interface OnLoginListener {
		void onLogin(ECError error);
	}

	public interface OnChatReceiveListener {
		void onReceivedMessage(ECMessage msg);
	}

	public interface OnGetUsersStateListener {
		void onGetUsersState(ECError error, ECUserState... userState);
	}

	public interface OnSetPersonInfoListener {
		void onSetPersonInfoComplete(ECError error);
	}

	private static final String TAG = "ECDevice";
	private static final long POLL_INTERVAL = 1000L;
	static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	// A daemon thread, so that a process whose work is done may end while it waits.
	static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ECDevice-request");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Gson sGson = new Gson();
	private static final ECChatManager sChatManager = new ECChatManager();
	static volatile String sUserId;
	static volatile String sToken;
	// Raised at each login and logout; a poll loop runs only while it still holds its own value.
	private static volatile int sSession;
	private static volatile OnChatReceiveListener sReceiveListener;

	public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
		sReceiveListener = listener;
	}

	public static ECChatManager getECChatManager() {
		return sChatManager;
	}

	/**
	 * Logs out whoever is logged in, then logs userId in with the token the backend gave it.
	 */
	public static void login(final String userId, final String token, final String nickName, final OnLoginListener listener) {
		logout();
		final int session = ++sSession;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userId);
				params.put("token", token);
				params.put("nickName", nickName);
				final ECError error = toError(post("login", params));
				if (error.errorCode == ECError.REQUEST_SUCCESS && session == sSession) {
					sUserId = userId;
					sToken = token;
					startPolling(session, userId, token);
				}
				postToMain(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onLogin(error);
						}
					}
				});
			}
		});
	}

	public static void logout() {
		sSession++;
		final String userId = sUserId;
		final String token = sToken;
		sUserId = null;
		sToken = null;
		if (userId == null) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				post("logout", auth(userId, token));
			}
		});
	}

	/**
	 * Answers on the main looper whether each user is logged in to the IM server.
	 */
	public static void getUsersState(String[] userIds, final OnGetUsersStateListener listener) {
		final List<String> ids = new ArrayList<String>(Arrays.asList(userIds));
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userIds", ids);
				Map<String, Object> result = post("state", params);
				final ECError error = toError(result);
				final List<ECUserState> states = new ArrayList<ECUserState>();
				if (error.errorCode == ECError.REQUEST_SUCCESS) {
					for (Object o : (List<?>) result.get("states")) {
						Map<?, ?> m = (Map<?, ?>) o;
						states.add(new ECUserState((String) m.get("userId"), Boolean.TRUE.equals(m.get("online"))));
					}
				}
				postToMain(new Runnable() {
					@Override
					public void run() {
						listener.onGetUsersState(error, states.toArray(new ECUserState[states.size()]));
					}
				});
			}
		});
	}

	public static void setPersonInfo(PersonInfo info, final OnSetPersonInfoListener listener) {
		final Map<String, Object> params = auth(sUserId, sToken);
		params.put("nickName", info.getNickName());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ECError error = toError(post("person", params));
				postToMain(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onSetPersonInfoComplete(error);
						}
					}
				});
			}
		});
	}

	private static void startPolling(final int session, final String userId, final String token) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (session == sSession) {
					Map<String, Object> result = post("poll", auth(userId, token));
					if (toError(result).errorCode == ECError.REQUEST_SUCCESS) {
						for (Object o : (List<?>) result.get("messages")) {
							final ECMessage msg = toMessage((Map<?, ?>) o);
							postToMain(new Runnable() {
								@Override
								public void run() {
									if (session == sSession && sReceiveListener != null) {
										sReceiveListener.onReceivedMessage(msg);
									}
								}
							});
						}
					}
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "ECDevice-poll");
		thread.setDaemon(true);
		thread.start();
	}

	private static ECMessage toMessage(Map<?, ?> m) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setMsgId((String) m.get("msgId"));
		msg.setFrom((String) m.get("from"));
		msg.setTo((String) m.get("to"));
		msg.setSessionId((String) m.get("from"));
		msg.setNickName((String) m.get("nickName"));
		msg.setUserData((String) m.get("userData"));
		msg.setBody(new ECTextMessageBody((String) m.get("text")));
		msg.setMsgTime(((Number) m.get("msgTime")).longValue());
		msg.setDirection(ECMessage.Direction.RECEIVE);
		msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
		return msg;
	}

	static Map<String, Object> auth(String userId, String token) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("token", token);
		return params;
	}

	static void postToMain(Runnable runnable) {
		sMainHandler.post(runnable);
	}

	static ECError toError(Map<String, Object> result) {
		if (result == null) {
			return new ECError(-1, "network error");
		}
		return new ECError(((Number) result.get("code")).intValue(), (String) result.get("message"));
	}

	/**
	 * POSTs params as JSON to /im/PATH on the configured server; null when it cannot be reached.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> post(String path, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			URL base = new URL(AppConfig.getInstance().getProperty("url"));
			URL url = new URL(base.getProtocol(), base.getHost(), base.getPort(), "/im/" + path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sGson.toJson(params).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return sGson.fromJson(bytes.toString("UTF-8"), Map.class);
		} catch (IOException e) {
			Log.w(TAG, "/im/" + path + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
