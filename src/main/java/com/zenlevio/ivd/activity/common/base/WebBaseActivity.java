package com.zenlevio.ivd.activity.common.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

/**
 * A page in a BridgeWebView under the top bar. Subclasses set mUrl and mTitle before
 * super.onCreate and add their JS handlers in registerHandler.
 */
public class WebBaseActivity extends TopActivity {

	protected String mUrl;
	protected String mTitle;
	private BridgeWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_base);
		// mTitle and mUrl are read here, so subclasses must assign them before calling
		// super.onCreate.
		initTopbar(mTitle);
		mWebView = new BridgeWebView(this);
		((FrameLayout) findViewById(R.id.fl_web_base_content)).addView(mWebView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Handlers are registered before loadUrl so they exist when the page starts calling them.
		// An override should call super to keep "close".
		registerHandler();
		mWebView.loadUrl(mUrl);
	}

	public BridgeWebView getmWebView() {
		return mWebView;
	}

	/**
	 * 注册 JS 调用的方法：close 关闭本页
	 */
	protected void registerHandler() {
		mWebView.registerHandler("close", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				finish();
			}
		});
	}
}
