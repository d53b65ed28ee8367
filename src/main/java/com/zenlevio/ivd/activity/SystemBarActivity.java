package com.zenlevio.ivd.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.zenlevio.ivd.component.systembartint.SystemBarTintManager;

/**
 * Base of the screens with their own top bar under a tinted status bar (沉浸式状态栏).
 */
public class SystemBarActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
	}

	/**
	 * 沉浸式状态栏
	 */
	private void initWindow() {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19); older versions keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// The alpha is 0xFF, so the tint is opaque.
			tintManager.setStatusBarTintColor(0xFF02B7EE);
			tintManager.setStatusBarTintEnabled(true);
		}
	}
}
