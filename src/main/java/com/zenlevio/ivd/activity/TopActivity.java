package com.zenlevio.ivd.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.gesturelock.CheckoutGestureLockActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens with the top bar (layout top_bar, included by their layouts): back on the
 * left, the title, and a right icon or text. Screens that call setIsOpenLock(true) ask for the
 * gesture pattern when the app comes back from the background.
 */
public class TopActivity extends FragmentActivity {

	private boolean isOpenLock = false;
	private List<CustomDialog> mProgressDialogs = new ArrayList<CustomDialog>();

	/**
	 * 标题栏：返回、标题
	 */
	public void initTopbar(String title) {
		((TextView) findViewById(R.id.top_title)).setText(title);
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 标题栏：返回、标题、右侧图标
	 */
	public void initTopbar(String title, View.OnClickListener listener, int rightIcon) {
		initTopbar(title);
		// The icon and text variants use separate views, top_right and top_right_text.
		ImageView right = (ImageView) findViewById(R.id.top_right);
		right.setImageResource(rightIcon);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	/**
	 * 标题栏：返回、标题、右侧文字
	 */
	public void initTopbar(String title, String rightText, View.OnClickListener listener) {
		initTopbar(title);
		TextView right = (TextView) findViewById(R.id.top_right_text);
		right.setText(rightText);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(listener);
	}

	/**
	 * 是否启用手势密码检查
	 */
	public void setIsOpenLock(boolean isOpenLock) {
		this.isOpenLock = isOpenLock;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// No activity was visible: the app comes back from the background, so a stored pattern
		// locks it again.
		if (MyApplication.refCount == 0) {
			MyApplication.getInstance().lock();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only screens that called setIsOpenLock(true) check this on every resume.
		if (isOpenLock && MyApplication.getInstance().getGestureLock()) {
			startActivity(new Intent(this, CheckoutGestureLockActivity.class));
		}
	}

	/**
	 * 提示框，只有确定按钮；确定时关闭并执行 listener（可为 null）
	 */
	public void showAlertView(String title, String message, final View.OnClickListener listener) {
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_delete_dialog);
		dialog.setTitle(title);
		dialog.setText(message);
		dialog.setConfirmBtnIsCloseWindow("");
		dialog.setConfirmBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, then the listener receives the confirm button view.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		}, "");
		dialog.show();
	}

	/**
	 * 显示等待框
	 */
	public void showProgressWithWait() {
		CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("请稍候...");
		dialog.show();
		// Each dialog is kept so closeAllProgress can dismiss all of them, however many were
		// shown.
		mProgressDialogs.add(dialog);
	}

	/**
	 * 关闭所有等待框
	 */
	public void closeAllProgress() {
		for (CustomDialog dialog : mProgressDialogs) {
			dialog.dismiss();
		}
		// The list is cleared after dismissing, so a later call does not dismiss them again.
		mProgressDialogs.clear();
	}
}
