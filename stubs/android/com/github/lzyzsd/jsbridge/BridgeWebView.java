/* Stand-in for jsbridge's BridgeWebView (not served to these machines): a WebView whose page and Java call each other's named handlers.
   When a page finishes loading it gets window.WebViewJavascriptBridge (registerHandler(name, fn(data, answer)), callHandler(name, data,
   callback)) and the event WebViewJavascriptBridgeReady; calls cross through the @JavascriptInterface object "WebViewJavascriptBridgeJava". */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

	public static final String JAVA_INTERFACE = "WebViewJavascriptBridgeJava";

	/**
	 * This script has no init function, unlike jsbridge's, whose pages call
	 * WebViewJavascriptBridge.init before using the bridge; such a call throws here.
	 */
	private static final String BRIDGE_JS = "(function() {"
			+ "if (window.WebViewJavascriptBridge) return;"
			+ "var handlers = {}, callbacks = {}, uid = 0;"
			+ "window.WebViewJavascriptBridge = {"
			+ " registerHandler: function(name, fn) { handlers[name] = fn; },"
			+ " callHandler: function(name, data, callback) {"
			+ "  var id = '';"
			+ "  if (callback) { id = 'js_' + (++uid); callbacks[id] = callback; }"
			+ "  " + JAVA_INTERFACE + ".send(name, data == null ? null : String(data), id);"
			+ " },"
			+ " _answer: function(id, data) { var cb = callbacks[id]; delete callbacks[id]; if (cb) cb(data); },"
			+ " _call: function(name, data, id) {"
			+ "  var fn = handlers[name];"
			+ "  if (fn) fn(data, function(answer) { if (id) " + JAVA_INTERFACE + ".answer(id, answer == null ? null : String(answer)); });"
			+ " }"
			+ "};"
			+ "var ready = document.createEvent('Events'); ready.initEvent('WebViewJavascriptBridgeReady', false, false);"
			+ "document.dispatchEvent(ready);"
			+ "})();";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, BridgeHandler> mHandlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> mCallbacks = new HashMap<String, CallBackFunction>();
	private int mUid = 0;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Page calls cross through this injected object, where the jsbridge library passes them as
		// special URL loads that its own WebViewClient catches.
		addJavascriptInterface(new JavaSide(), JAVA_INTERFACE);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				evaluateJavascript(BRIDGE_JS, null);
			}
		});
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		mHandlers.put(handlerName, handler);
	}

	/** Calls the page's handler; its answer comes to callback (which may be null) on the main thread. */
	public void callHandler(String handlerName, String data, CallBackFunction callback) {
		String id = "";
		if (callback != null) {
			id = "java_" + (++mUid);
			mCallbacks.put(id, callback);
		}
		runJs("window.WebViewJavascriptBridge && WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ", "
				+ quote(data) + ", " + JSONObject.quote(id) + ")");
	}

	private static String quote(String data) {
		return data == null ? "null" : JSONObject.quote(data);
	}

	private void runJs(final String script) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	/** What the page's bridge calls; it runs on WebView's own thread, so the work is handed to the main thread. */
	public class JavaSide {

		@JavascriptInterface
		public void send(final String handlerName, final String data, final String callbackId) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = mHandlers.get(handlerName);
					if (handler == null) {
						return;
					}
					handler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String answer) {
							if (callbackId != null && callbackId.length() > 0) {
								runJs("WebViewJavascriptBridge._answer(" + JSONObject.quote(callbackId) + ", " + quote(answer) + ")");
							}
						}
					});
				}
			});
		}

		@JavascriptInterface
		public void answer(final String callbackId, final String data) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					CallBackFunction callback = mCallbacks.remove(callbackId);
					if (callback != null) {
						callback.onCallBack(data);
					}
				}
			});
		}
	}
}
