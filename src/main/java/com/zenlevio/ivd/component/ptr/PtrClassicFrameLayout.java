package com.zenlevio.ivd.component.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.ivd.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A PtrFrameLayout with a text header: what to do (pull, let go), refreshing with a spinner, done,
 * and the time of the last refresh of the screen given to setLastUpdateTimeRelateObject.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	private static final String PREFS_NAME = "ptr_classic_last_update";

	private TextView mTitleView;
	private TextView mLastUpdateView;
	private View mProgressView;
	private String mLastUpdateKey;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.ptr_classic_header, this, false);
		mTitleView = (TextView) header.findViewById(R.id.ptr_classic_header_title);
		mLastUpdateView = (TextView) header.findViewById(R.id.ptr_classic_header_last_update);
		mProgressView = header.findViewById(R.id.ptr_classic_header_progress);
		setHeaderView(header);
	}

	/**
	 * Keeps the last refresh time under the given object's class, so each screen shows its own.
	 */
	public void setLastUpdateTimeRelateObject(Object object) {
		mLastUpdateKey = object.getClass().getName();
	}

	@Override
	protected void onHeaderUpdate(byte status, boolean overLine) {
		mProgressView.setVisibility(status == PTR_STATUS_LOADING ? View.VISIBLE : View.GONE);
		switch (status) {
		case PTR_STATUS_PREPARE:
			mTitleView.setText(overLine ? "释放立即刷新" : "下拉刷新");
			showLastUpdate();
			break;
		case PTR_STATUS_LOADING:
			mTitleView.setText("正在刷新...");
			break;
		case PTR_STATUS_COMPLETE:
			mTitleView.setText("刷新完成");
			if (mLastUpdateKey != null) {
				getPrefs().edit().putLong(mLastUpdateKey, System.currentTimeMillis()).apply();
			}
			break;
		default:
			break;
		}
	}

	private void showLastUpdate() {
		long time = mLastUpdateKey != null ? getPrefs().getLong(mLastUpdateKey, 0) : 0;
		if (time > 0) {
			mLastUpdateView.setText("上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
			mLastUpdateView.setVisibility(View.VISIBLE);
		} else {
			mLastUpdateView.setVisibility(View.GONE);
		}
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
